/*
 * Robolectric tests for the push SDK as the Flutter app drives it. Calls arrive over the
 * cm_flutter_fcm_push method channel or go straight into the vendor receivers. Reports go to a
 * loopback server that answers every request with 200 and {"code":0}. What the Dart side would
 * receive is read from the Flutter view's sentToDart list. The later tests skip the app start and
 * call UrlParams, PushReporter and PushMessage directly, to pin down how report strings are built,
 * when a report is skipped and how repeated messages are detected.
 */
package com.cmcm.sdk.push;

import static com.weldeto.call.Dart.args;
import static com.weldeto.call.Dart.call;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.cmcm.brand.huawei.HuaweiPushProvider;
import com.cmcm.brand.huawei.HuaweiPushRevicer;
import com.cmcm.brand.oppo.OppoPushProvider;
import com.cmcm.brand.vivo.VivoPush;
import com.cmcm.brand.vivo.VivoPushStore;
import com.cmcm.brand.xiaomi.MiPushMessageReceiver;
import com.cmcm.brand.xiaomi.MiPushStore;
import com.cmcm.sdk.push.api.CMPushSDK;
import com.cmcm.sdk.push.bean.PushConfig;
import com.cmcm.sdk.push.bean.PushMessage;
import com.cmcm.sdk.push.bean.PushState;
import com.cmcm.sdk.push.bean.UrlParams;
import com.cmcm.sdk.report.PushReporter;
import com.huawei.hms.support.api.push.PushReceiver;
import com.vivo.push.PushClient;
import com.weldeto.call.Dart;
import com.weldeto.call.Loopback;
import com.weldeto.call.MainActivity;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.h;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Entries in sentToDart start with this name, then the method and argument, e.g.
     * "cm_flutter_fcm_push onToken mi-1".
     */
    private static final String CHANNEL = "cm_flutter_fcm_push";
    private Loopback server;
    private Application app;

    @Before
    public void startServer() throws Exception {
        server = new Loopback();
        server.answer = r -> new Object[]{200, "{\"code\":0}"};
        app = RuntimeEnvironment.getApplication();
        h.registration = null;
        h.topics.clear();
    }

    @After
    public void stopServer() {
        server.close();
    }

    /** Starts the app and lets Dart configure push, with reports pointed at the loopback server. */
    private MainActivity configured() throws Exception {
        MainActivity activity = Dart.start();
        // The report URL is set after the app starts but before configure, so what configure sends
        // goes to the loopback server.
        PushConfig.getInstance(app).domesticUrl = server.url();
        call(activity, CHANNEL, "configure", args("guid", "g-1"));
        return activity;
    }

    private List<String> toDart(MainActivity activity) {
        // Idles first, so sends still queued reach the list before it is read.
        Dart.idle();
        return activity.getFlutterView().sentToDart;
    }

    private List<Loopback.Request> at(String path) {
        // Keeps only requests to one path, in arrival order, so get(0) is the first report of that
        // kind.
        return server.requests.stream().filter(r -> r.path.equals(path)).collect(Collectors.toList());
    }

    @Test
    public void configureRegistersXiaomiWithTheConfiguredKeys() throws Exception {
        configured();
        assertArrayEquals(new String[]{"2882303761500000000", "5500000000000"}, h.registration);
        assertEquals(new java.util.HashSet<>(Arrays.asList("mipush")), PushState.getInstance().seenIds);
        assertEquals("g-1", PushState.getInstance().getParamBuilder(app).extras.get("guid"));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // The repeating alarm must fire every 3 to 5 hours, which is between 10,800,000 and
        // 18,000,000 ms.
        assertTrue(alarm.getIntervalMs() >= 3 * 3600000L && alarm.getIntervalMs() <= 5 * 3600000L);
        // from Android 12 a PendingIntent that states no mutability is refused
        assertTrue(shadowOf(alarm.operation).isImmutable());
    }

    @Test
    public void reportsAndNotificationsFromDart() throws Exception {
        MainActivity activity = configured();
        call(activity, CHANNEL, "reportRegId", args("regId", "R1", "uId", "U1", "reportReason", "login"));
        call(activity, CHANNEL, "reportAction", args("pushId", "p1", "msgId", "m1", "action", 3));
        assertTrue(server.await(2, 10000));
        String register = at("/rpc/device/register").get(0).text();
        assertTrue(register, register.startsWith("appflag=callblocker&"));
        // The register report carries regid and uid from this call and guid from configure, and
        // reportReason becomes event.
        assertTrue(register, register.contains("&regid=R1") && register.contains("&uid=U1") && register.contains("&guid=g-1"));
        assertTrue(register, register.contains("&event=login"));
        String feedback = at("/rpc/feedback/android").get(0).text();
        // The int action 3 arrives as the text &action=3.
        assertTrue(feedback, feedback.contains("&pushid=p1&msgid=m1") && feedback.contains("&action=3"));
        CountDownLatch done = new CountDownLatch(1);
        // A direct call with an extra map. Its from=app entry must appear in the second feedback
        // request, and the callback releases the latch.
        PushReporter.getInstance().reportAction(app, 4, "p2", "m2", null, "mipush", -1, Map.of("from", "app"), done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertTrue(at("/rpc/feedback/android").get(1).text().contains("&from=app"));

        call(activity, CHANNEL, "pushLocalNotification", args("title", "Blocked", "content", "10086 was blocked"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Blocked", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("10086 was blocked", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
        // The notification's tap intent must also be immutable.
        assertTrue(shadowOf(posted.get(0).contentIntent).isImmutable());
        call(activity, CHANNEL, "clearAllNotification", args());
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        // A method the channel does not handle answers notImplemented rather than an error.
        assertTrue(call(activity, CHANNEL, "noSuchMethod", args()).notImplemented);
    }

    @Test
    public void xiaomiRegistrationReachesDartAsOnToken() throws Exception {
        MainActivity activity = configured();
        // A register command with mi-1 as its argument must store that regId, send onToken to Dart
        // and report event sdk_register_mi.
        new MiPushMessageReceiver().a(app, new MiPushCommandMessage("register", Arrays.asList("mi-1"), 0, null, null));
        assertEquals("mi-1", MiPushStore.getInstance(app).getRegId());
        assertTrue(toDart(activity).contains("cm_flutter_fcm_push onToken mi-1"));
        assertTrue(server.await(1, 10000));
        assertTrue(at("/rpc/device/register").get(0).text().contains("&event=sdk_register_mi"));
        // The test expects one topic, en_us, which is the form LocaleUtils.normalize gives for
        // en-US or en_US.
        assertEquals(Arrays.asList("en_us"), h.topics);
    }

    private static String message(String pushId, String repeated) {
        // message("p9", "0") gives
        // {"title":"t","_cm_head":{"pushid":"p9","msgid":"m","repeated":"0"}}. Once the head is
        // removed, Dart sees {"title":"t"}.
        return "{\"title\":\"t\",\"_cm_head\":{\"pushid\":\"" + pushId + "\",\"msgid\":\"m\",\"repeated\":\"" + repeated + "\"}}";
    }

    @Test
    public void vendorMessagesReachDartWithoutTheirHead() throws Exception {
        MainActivity activity = configured();
        MiPushMessageReceiver xiaomi = new MiPushMessageReceiver();
        xiaomi.b(app, new MiPushMessage(message("p9", "0")));
        xiaomi.a(app, new MiPushMessage(message("p10", "0")));
        xiaomi.c(app, new MiPushMessage(message("p11", "0")));
        HuaweiPushRevicer huawei = new HuaweiPushRevicer();
        assertTrue(huawei.onPushMsg(app, message("p12", "0").getBytes(StandardCharsets.UTF_8), new Bundle()));
        Bundle clicked = new Bundle();
        // An opened Huawei notification carries a JSON array. When its element holds _cm_msg, Dart
        // receives that value, here hello, instead of the object.
        clicked.putString("pushMsg", "[{\"_cm_msg\":\"hello\",\"_cm_head\":{\"pushid\":\"p13\",\"msgid\":\"m\"}}]");
        huawei.onEvent(app, PushReceiver.Event.NOTIFICATION_OPENED, clicked);
        clicked.putString("pushMsg", "[" + message("p14", "0") + "]");
        huawei.onEvent(app, PushReceiver.Event.NOTIFICATION_OPENED, clicked);
        List<String> sent = toDart(activity);
        // Six messages went in and six reach Dart, in delivery order: the four direct messages,
        // then the two opened notifications.
        assertEquals(6, sent.size());
        for (String call : sent.subList(0, 4)) {
            assertEquals("cm_flutter_fcm_push onMessage {\"title\":\"t\"}", call);
        }
        assertEquals("cm_flutter_fcm_push onMessage hello", sent.get(4));
        assertEquals("cm_flutter_fcm_push onMessage {\"title\":\"t\"}", sent.get(5));

        // a repeated pass-through message is reported and not passed on
        assertTrue(server.await(6, 10000));
        assertTrue(server.requests.stream().anyMatch(r -> r.text().contains("&pushid=p14")));
        xiaomi.b(app, new MiPushMessage(message("p9", "1")));
        // p9 and p12 were already seen, so these copies marked repeated 1 do not reach Dart, and
        // Huawei's onPushMsg returns false.
        assertFalse(huawei.onPushMsg(app, message("p12", "1").getBytes(StandardCharsets.UTF_8), new Bundle()));
        assertEquals(6, toDart(activity).size());
        assertTrue(server.await(8, 10000));
        assertTrue(at("/rpc/feedback/android").get(7).text().contains("&action=-1"));
    }

    @Test
    public void vendorRegisterCommandsReachThePushReceiver() throws Exception {
        configured();
        // Clears earlier log lines so that only the lines from the three inits below are searched.
        ShadowLog.clear();
        new HuaweiPushProvider().init(app);
        new OppoPushProvider().init(app);
        // The vivo service package is installed and a regId is preset before VivoPush.init. The
        // vivo register line must then carry vivo-1 as its argument.
        shadowOf(app.getPackageManager()).installPackage(packageInfo(PushClient.SERVICE_PACKAGE));
        PushClient.getInstance(app).setRegId("vivo-1");
        new VivoPush().init(app);
        Dart.idle();
        // Reads back every line logged under LogUtils.TAG and joins them so the checks can match
        // substrings.
        String log = ShadowLog.getLogsForTag("cmpush log").stream().map(l -> l.msg).collect(Collectors.joining("\n"));
        assertTrue(log, log.contains("command=register platForm=huawei resultCode=-1005"));
        assertTrue(log, log.contains("command=register platForm=oppo"));
        assertTrue(log, log.contains("command=register platForm=vivo resultCode=0 reason=null category=null commandArguments=[vivo-1]"));
        assertEquals("vivo-1", VivoPushStore.getInstance(app).getRegId());
        assertEquals("oppo-app-key", com.coloros.mcssdk.PushManager.getInstance().appKey);
    }

    private static PackageInfo packageInfo(String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        return info;
    }

    @Test
    public void networkAndTimerBroadcastsReReportOnlyWithAStoredRegId() throws Exception {
        configured();
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        app.sendBroadcast(new Intent("com.cmcm.sdk.push.ActivityTimer"));
        // Even after 120 s of main-looper time, both broadcasts must send nothing while no regId
        // is stored.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        Thread.sleep(500);
        assertEquals(0, server.requests.size());

        // With a Xiaomi regId stored, a connectivity change must lead to one report with
        // &mi_regid=mi-2 once the looper has advanced 31 s.
        MiPushStore.getInstance(app).putString("mi_push_reg_id", "mi-2");
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(server.await(1, 10000));
        assertTrue(server.requests.get(0).text().contains("&mi_regid=mi-2"));
        Thread.sleep(500);
        // the timer's re-report sends what changed since the last one
        PushState.getInstance().getParamBuilder(app).extras.put("guid", "g-2");
        app.sendBroadcast(new Intent("com.cmcm.sdk.push.ActivityTimer"));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(101));
        assertTrue(server.await(2, 10000));
        assertTrue(server.requests.get(1).text().endsWith("&event=sdk_params_change_guid"));
    }

    @Test
    public void urlParamsNameTheFirstChangedKey() throws Exception {
        Dart.resetProcess();
        UrlParams params = new UrlParams(app);
        StringBuilder first = new StringBuilder();
        // Against an empty snapshot every value is new, so the first key written, versioncode, is
        // returned. first receives the full query string, which then serves as the snapshot mark.
        assertEquals("versioncode", params.buildQueryString("", first, null));
        String mark = first.toString();
        // The same parameters compared with their own snapshot give "", meaning nothing changed.
        assertEquals("", params.buildQueryString(mark, new StringBuilder(), null));

        params.extras = new HashMap<>();
        params.extras.put("k", "v");
        assertEquals("k", params.buildQueryString(mark, new StringBuilder(), null));
        // A new extra k is named until the snapshot holds &k=v. Changing its value to w names k
        // again.
        assertEquals("", params.buildQueryString(mark + "&k=v", new StringBuilder(), null));
        params.extras.put("k", "w");
        assertEquals("k", params.buildQueryString(mark + "&k=v", new StringBuilder(), null));
        params.extras.clear();
        params.extras.put("brand", "x");
        // An extra called brand is written and named as ext_brand.
        assertEquals("ext_brand", params.buildQueryString(mark, new StringBuilder(), null));
        params.extras.clear();

        // A login_token in the snapshot with no stored bind record gives unBind_device.
        assertEquals("unBind_device", params.buildQueryString(mark + "&login_token=t", new StringBuilder(), null));
        PushPreferences.getInstance(app).putString("push_sdk_bind_login", "&uid=5&login_token=t==");
        StringBuilder sent = new StringBuilder();
        assertEquals("bind_device", params.buildQueryString(mark, sent, null));
        // The stored bind string is appended with its value encoded, so t== becomes t%3D%3D.
        assertTrue(sent.toString(), sent.toString().endsWith("&uid=5&login_token=t%3D%3D"));
    }

    private void report(String event, Map<String, String> extras, int type) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        PushReporter.getInstance().reportRegIdExt(app, event, extras, type, done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        Thread.sleep(100);
    }

    @Test
    public void regIdReportsSendAllThenOnlyWhatChanged() throws Exception {
        Dart.resetProcess();
        PushConfig config = PushConfig.getInstance(app);
        config.domesticUrl = server.url();
        config.server = CMPushSDK.Server.DOMESTIC;
        Map<String, String> extras = new HashMap<>();
        extras.put("platform", "mipush");

        // Type 0 sends everything, with the extra platform written as ext_platform. It saves a
        // snapshot that leaves the extras out.
        report("sdk_register_mi", extras, 0);
        assertEquals(1, server.requests.size());
        assertTrue(server.requests.get(0).text().contains("&ext_platform=mipush"));
        String snapshot = PushPreferences.getInstance(app).getString("push_sdk_public_params_regid", "");
        assertTrue(snapshot.startsWith("appflag=callblocker&") && !snapshot.contains("ext_platform"));

        // Type 1 compares against that snapshot. Unchanged parameters send nothing, and a new guid
        // sends a report whose event is sdk_params_change_guid.
        report("", null, 1);
        assertEquals(1, server.requests.size());
        PushState.getInstance().getParamBuilder(app).extras = new HashMap<>(Map.of("guid", "g2"));
        report("", null, 1);
        assertEquals(2, server.requests.size());
        assertTrue(server.requests.get(1).text().endsWith("&event=sdk_params_change_guid"));

        Map<String, String> app1 = new HashMap<>(Map.of("uid", "u"));
        // Type 2 tracks the passed map on its own. The same uid twice gives one request, and a
        // changed uid gives a second one whose event is app_params_change_uid.
        report("", app1, 2);
        report("", app1, 2);
        assertEquals(3, server.requests.size());
        report("", new HashMap<>(Map.of("uid", "v")), 2);
        assertEquals(4, server.requests.size());
        assertTrue(server.requests.get(3).text().endsWith("&event=app_params_change_uid"));
    }

    @Test
    public void pushMessagesLoseTheirHeadAndRepeatsAreKeptForTwentyIds() throws Exception {
        Dart.resetProcess();
        PushMessage parsed = new PushMessage();
        // parseMsg returns the JSON without _cm_head and keeps the head for getHead.
        assertEquals("{\"title\":\"t\"}", parsed.parseMsg(message("p1", "1")));
        assertEquals("p1", parsed.getHead().getPushid());
        // Text that is not JSON comes back unchanged, and an empty string gives null.
        assertEquals("not json", new PushMessage().parseMsg("not json"));
        assertNull(new PushMessage().parseMsg(""));

        for (int i = 0; i < 21; i++) {
            PushMessage m = new PushMessage();
            m.parseMsg(message("id" + i, "0"));
            assertFalse(m.isRepeat());
        }
        // 21 distinct ids were parsed but the queue holds 20. id0, the oldest, has been dropped,
        // leaving id1 to id20.
        assertEquals(20, PushState.getInstance().getPushIdQueue().size());
        PushMessage repeat = new PushMessage();
        repeat.parseMsg(message("id5", "1"));
        // id5 is still queued, so the same id marked repeated counts as a repeat.
        assertTrue(repeat.isRepeat());
        PushMessage evicted = new PushMessage();
        evicted.parseMsg("{\"_cm_head\":{\"pushid\":\"id0\",\"msgid\":\"other\",\"repeated\":\"1\"}}");
        // id0 has left the queue, so even with repeated set it is not a repeat.
        assertFalse(evicted.isRepeat());
    }
}
