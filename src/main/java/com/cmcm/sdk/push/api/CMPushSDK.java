/*
 * Selects and starts the vendor push channels from a per-platform switch map, then sets up shared
 * periodic work. init first stores the server choice in PushConfig. It then walks each Platform
 * entry, checks device or vendor SDK support where the switch is AUTO, and hands the brand key to
 * the BrandPush from PushManager. When at least one channel started, the PushManager singleton
 * gets the application context, a main-looper Handler, connectivity and locale receivers, and a
 * repeating alarm whose broadcast reaches its timer receiver. The static flags are read elsewhere:
 * strictMode turns bad input into exceptions, and receiverClassName names the app's receiver.
 */
package com.cmcm.sdk.push.api;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;

import com.cmcm.brand.huawei.HuaweiLogCallback;
import com.cmcm.brand.huawei.HuaweiPushSupport;
import com.cmcm.sdk.push.PushManager;
import com.cmcm.sdk.push.platform.BrandPush;
import com.cmcm.sdk.push.bean.PushConfig;
import com.cmcm.sdk.utils.LogUtils;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.HMSAgentLog;
import com.vivo.push.PushClient;

import java.util.Map;

/**
 * <p>推送SDK对应各个手机平台推送服务的实现，包括华为，小米，OPPO，VIVO等</p>
 * */
public final class CMPushSDK {

    public static boolean useHostProvider = false;
    /**
     * When true, bad arguments, an unknown platform, or ON for Huawei, OPPO or Vivo throw
     * RuntimeException; when false, the same cases are skipped silently.
     */
    public static boolean strictMode = false;

    /**
     * Class name of the app's CMPushSDKReceiver subclass; when non-empty, PushBroadcaster
     * addresses its broadcasts to this component on Android O and later.
     */
    public static String receiverClassName = null;
	/**
	 * 手机平台
	 * */
	public enum Platform {
		XIAOMI("mipush"),
        HUAWEI("huawei"),
		OPPO("oppo"),
		VIVO("vivo");

		private String platform;

		Platform(String platform) {
			this.platform = platform;
		}

		@Override
		public final String toString() {
			// Yields the brand key passed to BrandPush.init and PushManager.getBrandInstance, not
			// the enum name.
			return platform;
		}
	}

	/**
	 * 推送开关：AUTO 根据设备是否支持决定是否注册，ON 仅小米平台直接注册，OFF 不注册
	 * */
	public enum State {
		AUTO,
		ON,
		OFF
	}

	/**
	 * 海内外服务器
	 * */
	public enum Server {
		DOMESTIC,
		OVERSEAS
	}

    /**
     * Example: {XIAOMI: ON, HUAWEI: AUTO} on a device where HuaweiPushSupport.isSupported returns
     * false starts only Mi push, because ON forces XIAOMI on any brand while HUAWEI AUTO needs
     * that support check to pass.
     */
    public static void init(final Application application, Map<Platform, State> states, Server server) {
	    if (application == null || states.size() == 0) {
            if (strictMode) {
                throw new RuntimeException("params error ,application == null or platforms == null");
            } else return;
        }

        Context context = application.getApplicationContext();
        BrandPush api = PushManager.getBrandPush();

        boolean supported = false;

		PushConfig.getInstance(context).server = server;

		for (Map.Entry<Platform, State> m : states.entrySet()) {
			Platform platform = m.getKey();
			switch (platform) {
				case XIAOMI:
                    // AUTO starts Mi push only when Build.BRAND equals Xiaomi ignoring case; ON
                    // starts it on any device.
                    if (State.AUTO == m.getValue() && Build.BRAND.equalsIgnoreCase("Xiaomi")) {
                        api.init(context, Platform.XIAOMI.toString());
                        supported = true;
                    } else if (State.ON == m.getValue()) {
                        api.init(context, Platform.XIAOMI.toString());
                        supported = true;
                    }
					break;
				case HUAWEI:
                    if (State.AUTO == m.getValue() && HuaweiPushSupport.isSupported(context)) {
                        // The HMS log callback and HMSAgent.init run before api.init for this
                        // brand, and only in the AUTO-and-supported case.
                        HMSAgentLog.setHMSAgentLogCallback(new HuaweiLogCallback());
                        HMSAgent.init(application);
                        api.init(context, Platform.HUAWEI.toString());
                        supported = true;
                    } else if (State.ON == m.getValue() && strictMode) {
                        throw new RuntimeException("Hua wei platform state can't be ON");
                    }
					break;
				case OPPO:
					if (State.AUTO == m.getValue() && com.coloros.mcssdk.PushManager.isSupportPush(context)) {
						api.init(context, Platform.OPPO.toString());
						supported = true;
					} else if (State.ON == m.getValue() && strictMode) {
						throw new RuntimeException("OPPO platform state can't be ON");
					}
					break;
				case VIVO:
					if (State.AUTO == m.getValue() && PushClient.getInstance(context).isSupport()) {
						api.init(context,Platform.VIVO.toString());
						supported = true;
					} else if (State.ON == m.getValue() && strictMode) {
						throw new RuntimeException("Vivo platform state can't be ON");
					}
					break;
				default:
					if (strictMode) {
						throw new RuntimeException("platform error ,please check !");
					}
					break;
			}
		}

		// Shared receivers and the alarm are set up only if some channel started; the handler null
		// check makes a repeated init skip this block.
		if (supported) {
			PushManager manager = PushManager.getInstance();
			if (context != null && manager.handler == null) {
				manager.context = context;
				// The handler is assigned before registration, so if a registration below throws,
				// a later init still skips this block and nothing is retried.
				manager.handler = new Handler(context.getMainLooper());
				try {
					IntentFilter networkFilter = new IntentFilter();
					networkFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
					manager.context.registerReceiver(manager.systemReceiver, networkFilter);
					IntentFilter localeFilter = new IntentFilter();
					localeFilter.addAction("android.intent.action.LOCALE_CHANGED");
					manager.context.registerReceiver(manager.systemReceiver, localeFilter);
					IntentFilter timerFilter = new IntentFilter();
					timerFilter.addAction("com.cmcm.sdk.push.ActivityTimer");
					manager.context.registerReceiver(manager.timerReceiver, timerFilter);
					Intent timerIntent = new Intent();
					timerIntent.setAction("com.cmcm.sdk.push.ActivityTimer");
					// The timer action is delivered to manager.timerReceiver, registered just
					// above; Android 12 and later require an explicit mutability flag such as
					// FLAG_IMMUTABLE.
					PendingIntent broadcast = PendingIntent.getBroadcast(manager.context, 0, timerIntent, PendingIntent.FLAG_IMMUTABLE);
					AlarmManager alarmManager = (AlarmManager) manager.context.getSystemService(Context.ALARM_SERVICE);
					long repeatInterval = PushManager.randomDelay();
					LogUtils.log("INIT  =" + System.currentTimeMillis() + " DELAY =3000 REPEAT : " + repeatInterval);
					// 延迟 3 秒后按固定间隔重复发送定时广播
					if (alarmManager != null) {
						// RTC: the trigger is wall-clock time and does not wake the device.
						alarmManager.setRepeating(AlarmManager.RTC, 3000L + System.currentTimeMillis(), repeatInterval, broadcast);
					}
				} catch (Exception e) {
					// Any failure here is only printed, and init still returns normally.
					e.printStackTrace();
				}
			}
		}
	}

}
