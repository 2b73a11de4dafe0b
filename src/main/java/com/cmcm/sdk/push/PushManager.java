/*
 * Singleton that coordinates push reporting: getBrandInstance picks the brand PushTask by name,
 * init stores the context, and two broadcast receivers post delayed report runs on the handler. A
 * connectivity change posts networkRunnable at most once per reportInterval, a timer intent posts
 * timerRunnable, and both act only when some brand store holds a reg id. Each runnable sets the
 * shared reporting flag, reports on a new thread, and relies on the report callback to clear it.
 * handler is a public field that must be set, or neither receiver posts anything.
 */
package com.cmcm.sdk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.text.TextUtils;

import com.cmcm.brand.huawei.HuaweiPushProvider;
import com.cmcm.brand.oppo.OppoPushProvider;
import com.cmcm.brand.vivo.VivoPush;
import com.cmcm.brand.xiaomi.MiPushStore;
import com.cmcm.brand.xiaomi.XiaomiPush;
import com.cmcm.sdk.callback.Callback;
import com.cmcm.sdk.push.bean.PushState;
import com.cmcm.sdk.push.platform.BrandPush;
import com.cmcm.sdk.push.platform.PushConfigInitializer;
import com.cmcm.sdk.report.PushReporter;
import com.cmcm.sdk.utils.CommandSender;
import com.cmcm.sdk.utils.LocaleUtils;
import com.cmcm.sdk.utils.LogUtils;

import java.util.Random;

public final class PushManager {
	/**
	 * Created on the first call of either synchronized getter.
	 */
	public static PushManager instance;
	/**
	 * Replaced on each getBrandInstance call that passes a known name.
	 */
	public PushTask			brand = null;
	//上次上报时间
	private long lastReportTime = 0;
	//上报间隔时间
	private long reportInterval = 30*60*1000;
	//重试次数
	private int retryCount = 2;
	//上下文
	public Context context = null;
    //handler
	public Handler handler;

    //网络变化广播
	public BroadcastReceiver systemReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context receiverContext, Intent intent) {
            String action = intent.getAction();
            LogUtils.log("广播监听：" + action);

			if (TextUtils.isEmpty(action)) {
                return;
            }
			// A connectivity change is handled only when CommandSender.appendTo writes something
			// into the builder.
			if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
				//网络变化
				StringBuilder pkg = new StringBuilder();
				// With a null receiver context appendTo writes nothing, so the change is ignored.
				CommandSender.appendTo(receiverContext, pkg);
				if (TextUtils.isEmpty(pkg.toString())) {
					return;
				}

                // While handler is null the change is logged by nothing further and never
                // scheduled.
                if (handler != null) {
                    LogUtils.log("网络状态发生变化");
                    long now = System.currentTimeMillis();
                    // Scheduling needs three things: no report in flight, an active connection,
                    // and more than reportInterval (30 min) since the last scheduling.
                    // lastReportTime is set when the run is scheduled, so a failed report still
                    // blocks the next 30 minutes.
                    if (!reporting) {
                        boolean isConnect = false;
                        // Without a context isConnect stays false and nothing is posted.
                        if (receiverContext!=null) {
                            ConnectivityManager connectivity = (ConnectivityManager)
                                    receiverContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                            // A null result means no active network, which counts as disconnected.
                            NetworkInfo info = connectivity.getActiveNetworkInfo();
                            if (info != null && info.isConnected()) {
                                isConnect = true;
                            }
                        }
                        // Example: with lastReportTime 0 the first connected change passes; one 10
                        // minutes later sees 600000 ms, not above 1800000, and is dropped.
                        if (isConnect && now - lastReportTime > reportInterval) {
                            lastReportTime = now;
                            LogUtils.log("30秒后触发网络事件");
                            // The report starts 30 s later through the handler.
                            handler.postDelayed(networkRunnable, 30 * 1000);
                        }
                    }
                }
			} else if (action.equals("android.intent.action.LOCALE_CHANGED")) {
                    //本地环境发生变化
					LogUtils.log("本地环境发生变化");

                    LogUtils.log(LocaleUtils.getLocale(receiverContext) + "");
                    // Uses the manager's own context field, not receiverContext.
                    PushReporter.getInstance().reportRegIdExt(context, "", null, 1, new Callback() {
                        // The callback is empty, so the locale report never touches reporting and
                        // can run beside a network or timer run.
                        @Override
                        public void onFinish() {
                        }
                    });
			}
		}
	};

    //定时器发送广播
	public BroadcastReceiver timerReceiver = new BroadcastReceiver() {

		@Override
		public final void onReceive(Context receiverContext, Intent intent) {
			// Only the timer action is handled; any other action falls through with no effect.
			if (intent.getAction().equals("com.cmcm.sdk.push.ActivityTimer")) {
				StringBuilder pkg = new StringBuilder();
				CommandSender.appendTo(receiverContext, pkg);
				if (TextUtils.isEmpty(pkg.toString())) {
					return;
				}

				// Skipped while a report is in flight. Otherwise timerRunnable runs after 100000
				// ms, i.e. 100 s.
				if (handler != null && !reporting) {//定时任务
					// Unlike the connectivity path there is no interval check, so each timer
					// intent that finds no report running posts another run.
					LogUtils.log(" ====定时触发：" + System.currentTimeMillis());
            		handler.postDelayed(timerRunnable, 100000);
				}
			}
		}
	};

	/**
	 * Private; instances come only from getBrandInstance or getInstance.
	 */
	private PushManager() {
	}

	/**
	 * Returns the same singleton as getInstance. Known names replace brand, and unknown names keep
	 * the previous one. A null name throws NullPointerException from the string switch.
	 */
	public static synchronized PushManager getBrandInstance(String pushName) {
		// Both getters are static synchronized and share the class lock, so two first calls cannot
		// build two instances.
		if (null == instance) {
			instance = new PushManager();
		}

		// Names match exactly and case-sensitively, e.g. "Vivo" falls to default and keeps the old
		// brand.
		switch (pushName) {
			case "huawei":
				instance.brand = new HuaweiPushProvider();
				break;
			case "oppo":
				instance.brand = new OppoPushProvider();
				break;
			case "mipush":
				instance.brand = new XiaomiPush();
				break;
			case "vivo":
				instance.brand = new VivoPush();
				break;
			default:
				break;
		}

		return instance;
	}
    /**
     * Returns the shared instance without touching brand.
     */
    public static synchronized PushManager getInstance() {
		if (null == instance) {
			instance = new PushManager();
		}
		return instance;
	}

	/**
	 * Keeps the context and hands it to the current brand.
	 */
	public final void init(Context context) {
		// A later getBrandInstance call replaces brand without passing it this context, so init
		// has to come after the brand is chosen.
		this.context = context;
		if (brand != null) {
			brand.setContext(context);
		}
	}

	/**
	 * Built once, on the first getBrandPush call; networkRunnable uses it to re-initialise the
	 * "mipush" platform.
	 */
	private static BrandPush brandPush = null;
	public static synchronized BrandPush getBrandPush() {
		if (brandPush == null) {
			brandPush = new PushConfigInitializer();
		}
		return brandPush;
	}

	/**
	 * 上报
	 */
	public final void report(Context context, int logAction, String data, String pushId, String extra, int step) {
		// Nothing is sent when both data and pushId are empty.
		if (!TextUtils.isEmpty(data) || !TextUtils.isEmpty(pushId)) {
			// The callback does nothing, so report, unlike the runnables, never changes reporting.
			PushReporter.getInstance().reportAction(context, logAction, data, pushId, null, extra, step, null, new Callback() {
				@Override
				public void onFinish() {
				}
			});
		}
	}

	/**
	 * 返回3-5小时的随机时间
	 */
	public static long randomDelay() {
		//3-5 上报
		return  (3 + new Random().nextInt(3)) * 60 * 60 * 1000;
	}

	/**
	 * Shared by both runnables. It is set before a worker thread starts and cleared only by a
	 * report callback or after the Mi re-init. If a callback never fires, every later trigger
	 * stays skipped.
	 */
	private volatile boolean reporting = false;
    //网络变化任务
	private Runnable networkRunnable = new Runnable() {
        // Each runnable has its own lock, which orders runs of that runnable only; timerRunnable
        // holds a separate one.
        private final Object lock = new Object();
		@Override
		public void run() {
			// Checked again at run time because another report may have started after this one was
			// scheduled.
			if (reporting) {
				return;
			}

            synchronized (lock) {
                LogUtils.log("Auto report 网络变化" + System.currentTimeMillis());

                // Set on the handler's thread before the worker starts, so a run posted meanwhile
                // returns at the check above.
                reporting = true;
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        LogUtils.log("========执行网络变化上报=====");

                        // While retryCount is above 0 (the first two runs), it is decremented and
                        // the Mi check below runs. After that, every run reports directly and
                        // returns.
                        if (retryCount > 0) {
                            retryCount--;
                        } else {
                            // retryCount is never raised again, so once it reaches 0 this branch
                            // holds for the life of the instance.
                            PushReporter.getInstance().reportRegIdExt(context, "", null, 1, new Callback() {
                                @Override
                                public void onFinish() {
                                    reporting = false;
                                }
                            });
                            return;
                        }


                        // If "mipush" was seen but no regId is stored, the platform is
                        // re-initialised instead of reporting. The flag is then cleared at once,
                        // without waiting for any callback.
                        if (PushState.getInstance().seenIds.contains("mipush")) {
                            String id = MiPushStore.getInstance(context).getRegId();

                            if (TextUtils.isEmpty(id)) {	//获取不到小米ID，重新初始化小米平台
                                LogUtils.log("========对小米平台进行补救=====");
                                getBrandPush().init(context, "mipush");

                                reporting = false;
                            } else {
                                //上报
                                PushReporter.getInstance().reportRegIdExt(context, "", null, 1, new Callback() {
                                    @Override
                                    public void onFinish() {
                                        reporting = false;
                                    }
                                });
                            }
                        } else {
                            PushReporter.getInstance().reportRegIdExt(context, "", null, 1, new Callback() {
                                @Override
                                public void onFinish() {
                                    reporting = false;
                                }
                            });
                        }
                    }
                };

                // start returns at once; the handler's thread does not wait for the report.
                thread.start();
            }
		}
	};
    //定时任务
    private Runnable timerRunnable = new Runnable() {
        private final Object lock = new Object();
        @Override
        public void run() {
            if (reporting) {
                return;
            }

            synchronized (lock) {
                LogUtils.log("Auto report 定时" + System.currentTimeMillis());

                // Uses the same flag as the network task, so a timer run and a network run
                // normally do not overlap.
                reporting = true;
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        LogUtils.log("========执行定时上报=====");

                        // No retry count and no "mipush" check here: every timer run reports
                        // directly.
                        PushReporter.getInstance().reportRegIdExt(context, "", null, 1, new Callback() {
                            @Override
                            public void onFinish() {
                                reporting = false;
                            }
                        });
                    }
                };

                thread.start();
            }
        }
    };
}
