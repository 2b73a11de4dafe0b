/*
 * Bridges a Flutter method channel named cm_flutter_fcm_push to the CM push SDK and to Android
 * notifications. register builds the channel, creates the plugin, hooks view destruction and
 * installs the plugin as call handler. The constructor registers a PushReceiver sharing that
 * channel for five SDK broadcast actions, so SDK events flow back to Dart while Dart calls arrive
 * through onMethodCall. onMethodCall dispatches on the method name to SDK setup, reporting or
 * notification work, replying success(null) or notImplemented. onViewDestroy unregisters that
 * receiver through the registrar's active context.
 */
package com.cm.test.cmpushdemo;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.cmcm.sdk.push.api.CMPushSDK;
import com.cmcm.sdk.push.bean.PushState;
import com.cmcm.sdk.push.bean.UrlParams;
import com.cmcm.sdk.report.PushReporter;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.view.FlutterNativeView;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public final class PushPlugin implements MethodChannel.MethodCallHandler, PluginRegistry.ViewDestroyListener {
    /**
     * Source of the contexts and the activity used by every call; the receiver is both registered
     * and unregistered through its activeContext.
     */
    private final PluginRegistry.Registrar registrar;
    /**
     * Created once in the constructor and kept so onViewDestroy can unregister the same instance.
     */
    private PushReceiver pushReceiver;
    private final MethodChannel channel;

    /**
     * Entry point for the plugin registrant; the channel name must match the name the Dart side
     * opens, or calls and callbacks find no handler.
     */
    public static void register(PluginRegistry.Registrar registrar) {
        final MethodChannel channel =
                new MethodChannel(registrar.messenger(), "cm_flutter_fcm_push");

        PushPlugin plugin = new PushPlugin(registrar, channel);

        // Lets onViewDestroy run when the Flutter view goes away, which is where the receiver
        // added in the constructor is removed.
        registrar.addViewDestroyListener(plugin);

        channel.setMethodCallHandler(plugin);
    }


    private PushPlugin(PluginRegistry.Registrar _registrar, MethodChannel _channel) {
        this.registrar = _registrar;
        this.channel = _channel;

        // Only broadcasts carrying one of these five actions reach the receiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.cm.push.sdk.RECEIVE_REGISTER");
        intentFilter.addAction("com.cm.push.sdk.RECEIVE_THROUGH_MESSAGE");
        intentFilter.addAction("com.cm.push.sdk.NOTIFICATION_ARRIVED");
        intentFilter.addAction("com.cm.push.sdk.NOTIFICATION_CLICKED");
        intentFilter.addAction("com.cm.push.sdk.RECEIVE_COMMAND_RESULT");

        // The receiver gets the same channel, so its callbacks reach the Dart handler of this
        // plugin's channel.
        pushReceiver = new PushReceiver(_channel);
        // From API 33 registerReceiver takes an export flag; RECEIVER_NOT_EXPORTED limits delivery
        // to broadcasts from this app, while older releases use the two-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registrar.activeContext().registerReceiver(pushReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registrar.activeContext().registerReceiver(pushReceiver, intentFilter);
        }
    }

    /**
     * Each branch ends with exactly one reply; an exception thrown inside a branch skips that
     * branch's success call.
     */
    @Override
    public final void onMethodCall(final MethodCall call, final MethodChannel.Result result) {
        if ("configure".equals(call.method)) {
            String guid = call.argument("guid");
            // These SDK static settings are assigned before CMPushSDK.init, which comes last in
            // this branch.
            CMPushSDK.strictMode = true;
            CMPushSDK.receiverClassName = "com.cm.test.cmpushdemo.PushReceiver";// PushReceiver的完整类名
            // Only XIAOMI and HUAWEI are put in the map, ON and AUTO respectively; other platforms
            // get no entry.
            Map<CMPushSDK.Platform, CMPushSDK.State> platform = new HashMap<CMPushSDK.Platform, CMPushSDK.State>();

            platform.put(CMPushSDK.Platform.XIAOMI, CMPushSDK.State.ON);
            platform.put(CMPushSDK.Platform.HUAWEI, CMPushSDK.State.AUTO);

            // 把guid放入上报参数
             Context context = registrar.activity().getApplicationContext();
             // The guid from Dart, null if the caller omitted it, becomes the only extras entry,
             // replacing whatever extras map the params object held.
             UrlParams params = PushState.getInstance()
                      .getParamBuilder(context);
              HashMap<String, String> extras = new HashMap<String, String>();
              extras.put("guid", guid);
             params.extras = extras;

            // Takes the Application from the current activity, so configure needs an attached
            // activity; the server is fixed to DOMESTIC.
            CMPushSDK.init(registrar.activity().getApplication(), platform, CMPushSDK.Server.DOMESTIC);
            result.success(null);
        }else if("reportRegId".equals(call.method)) {
            Map<String, String> uid2regid = new HashMap<String, String>();
            uid2regid.put("regid", call.<String>argument("regId"));
            uid2regid.put("uid", call.<String>argument("uId"));
            Context context = registrar.context();
            String reportReason = call.<String>argument("reportReason");
            PushReporter.getInstance().reportRegIdExt(context, reportReason, uid2regid, 2, null);
            result.success(null);
        }else if("reportAction".equals(call.method)) {
            // Platform and type are fixed here rather than taken from Dart, so every reported
            // action carries the string form of XIAOMI and the type fcm.
            CMPushSDK.Platform platform = CMPushSDK.Platform.XIAOMI;
            String type = "fcm";
            String pushid = call.<String>argument("pushId");
            String msgid = call.<String>argument("msgId");
            // Unboxed to int, so a missing action argument throws NullPointerException before
            // anything is reported.
            int action = call.<Integer>argument("action");
            Context context = registrar.context();
            PushReporter.getInstance().reportAction(context, action, pushid, msgid, String.valueOf(platform), type, -1, null, null);
            result.success(null);
        }else if("pushLocalNotification".equals(call.method)) {
            Context context = registrar.context();
            String title = call.<String>argument("title");
            String content = call.<String>argument("content");
            // Masking keeps the low 28 bits, so the code is non-negative and below 268435456: at
            // 1000000000000 ms it is 77926400. A new code each millisecond gives each notification
            // its own PendingIntent instead of updating a matching one.
            int requestCode = (int)(System.currentTimeMillis() & 0xfffffffL);
            Intent intent = new Intent ();
            intent.setAction ("com.cm.push.sdk.notification_click");
            // A mutability flag is mandatory for apps targeting API 31 and up; tapping the
            // notification sends a broadcast with the action set above.
            PendingIntent pIntent = PendingIntent.getBroadcast (context,requestCode, intent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // The cast keeps the low 32 bits and may go negative: 1000000000000 ms gives
            // -727379968. Two calls in the same millisecond share an id, so the second replaces
            // the first.
            int notifyId = (int) System.currentTimeMillis();
            // Below API 26 notification channels do not exist, so the builder's channel id (the
            // package name) is ignored and priority and defaults control alerting.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getPackageName())
                        .setSmallIcon(AppResources.DrawableIds.icon_logo)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), AppResources.DrawableIds.notification_icon))
                        .setTicker(content)
                        .setContentTitle(title)
                        .setContentText(content);
                builder.setContentIntent(pIntent);
                builder.setAutoCancel(true);
                builder.setPriority(NotificationCompat.PRIORITY_HIGH);
                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                bigTextStyle.bigText(content);
                builder.setStyle(bigTextStyle);
                // 7 combines the DEFAULT_SOUND, DEFAULT_VIBRATE and DEFAULT_LIGHTS flags (1, 2 and
                // 4).
                builder.setDefaults(7);
                if (notificationManager != null) {
                    notificationManager.notify(notifyId, builder.build());
                }
            } else {
                // From API 26 a notification is shown only on a channel that exists, so the
                // channel is created before posting; creating the same id again only updates some
                // of its settings.
                final String channelId = "channel_id";
                final String channelName = "channel_name";
                NotificationManager notificationManager = (NotificationManager) context.getSystemService (Context.NOTIFICATION_SERVICE);
                try {
                    NotificationChannel notificationChannel = new NotificationChannel (channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                    notificationChannel.enableLights(true);
                    notificationChannel.enableVibration(false);
                    notificationChannel.setVibrationPattern(new long[]{0});
                    notificationChannel.setSound(null, null);
                    notificationChannel.setShowBadge(true);
                    // createNotificationChannel is looked up and invoked by reflection; any Error
                    // or Exception from the reflective call is printed and the notification is
                    // still posted below.
                    Method createNotificationChannel = NotificationManager.class.getDeclaredMethod("createNotificationChannel", NotificationChannel.class);
                    createNotificationChannel.setAccessible(true);
                    createNotificationChannel.invoke(notificationManager, notificationChannel);
                } catch (Error e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // On API 26+ the channel's settings, here silent and without vibration, decide
                // alerting rather than the builder's priority.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId).setDefaults(8);
                builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
                builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                NotificationCompat.Builder withIcons = builder.setAutoCancel(true).setSmallIcon(AppResources.DrawableIds.icon_logo)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), AppResources.DrawableIds.notification_icon))
                        .setWhen(System.currentTimeMillis());
                withIcons.setVibrate(new long[]{0});
                NotificationCompat.Builder withText = withIcons.setContentTitle(title).setContentText(content).setTicker(title);
                withText.setContentIntent(pIntent);
                // Removes any notification already shown under the same id before the new one is
                // posted.
                notificationManager.cancel(notifyId);
                notificationManager.notify(notifyId, withText.build());
            }
            result.success(null);
        }else if("clearAllNotification".equals(call.method)) {
            Context context = registrar.context();
            NotificationManager notificationManager = (NotificationManager) context.getSystemService (Context.NOTIFICATION_SERVICE);
            // Removes every notification this app has posted, not only those from
            // pushLocalNotification.
            notificationManager.cancelAll();
            result.success(null);
        }else {
            // Dart receives notImplemented as a MissingPluginException.
            result.notImplemented();
        }
    }

    @Override
    public final boolean onViewDestroy(FlutterNativeView view) {

        // unregisterReceiver throws IllegalArgumentException if the receiver was not registered on
        // this context, so activeContext here must be the context used in the constructor.
        registrar.activeContext().unregisterReceiver(pushReceiver);
        // Returning false tells the registrar this plugin does not keep the native view alive.
        return false;
    }
}
