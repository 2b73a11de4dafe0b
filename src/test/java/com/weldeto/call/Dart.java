/*
 * Plays the Dart end of the app's method channels for tests and the launcher. start resets the
 * process-wide statics, builds MainActivity through its full lifecycle and runs main-looper work
 * until InfocClient is ready. call hands a MethodCall with a Reply to the view's deliver, then
 * runs the main looper until that reply arrives or time runs out. Every wait loops over idle so
 * that work posted to the main looper gets run meanwhile.
 */
package com.weldeto.call;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import veltevia.cmflutterplugin.kinfoc.InfocClient;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;

/** Plays the Dart side for tests and the launcher: starts the app and calls its channels. */
public final class Dart {

    /** The app's reply to one call. */
    public static final class Reply implements MethodChannel.Result {
        /**
         * Counted down by whichever of the three answers comes first; answered reads it, and call
         * waits on it.
         */
        private final CountDownLatch done = new CountDownLatch(1);
        public volatile Object value;
        public volatile String error;
        public volatile boolean notImplemented;

        @Override
        public void success(Object result) {
            value = result;
            done.countDown();
        }

        @Override
        public void error(String code, String message, Object details) {
            error = code + ": " + message;
            done.countDown();
        }

        @Override
        public void notImplemented() {
            notImplemented = true;
            done.countDown();
        }

        public boolean answered() {
            return done.getCount() == 0;
        }

        @Override
        public String toString() {
            if (!answered()) {
                return "(no reply)";
            }
            // An error shows before notImplemented, and both before the value.
            return error != null ? "error " + error : notImplemented ? "not implemented" : "-> " + value;
        }
    }

    /**
     * Statics of the app that outlive one Robolectric application: set back to the values they
     * had before the first start, so that each test starts the app afresh, as a new process would.
     */
    private static final String[][] PROCESS_STATICS = {
            {"com.weldeto.call.CallConfig", "initialized"},
            {"com.weldeto.call.MainActivity", "requestParams"},
            {"veltevia.cmflutterplugin.kinfoc.InfocClient", "instance"},
            {"veltevia.cmflutterplugin.kinfoc.InfocClient", "initialized"},
            {"veltevia.cmflutterplugin.kinfoc.ReportCache", "instance"},
            {"com.cmcm.sdk.push.PushManager", "instance"},
            {"com.cmcm.sdk.push.PushManager", "brandPush"},
            {"com.cmcm.sdk.push.PushPreferences", "instance"},
            {"com.cmcm.brand.xiaomi.MiPushStore", "sInstance"},
            {"com.cmcm.brand.huawei.HuaweiPushStore", "instance"},
            {"com.cmcm.brand.oppo.OppoPushStore", "instance"},
            {"com.cmcm.brand.vivo.VivoPushStore", "instance"},
            {"com.cmcm.sdk.push.bean.PushConfig", "instance"},
            {"com.cmcm.sdk.push.bean.PushState", "instance"},
            {"com.vivo.push.PushClient", "instance"},
    };

    /**
     * Filled on the first resetProcess with each static's value at that moment, and restored from
     * on every later call.
     */
    private static Object[] newProcessValues;

    public static void resetProcess() throws Exception {
        boolean first = newProcessValues == null;
        if (first) {
            newProcessValues = new Object[PROCESS_STATICS.length];
        }
        for (int i = 0; i < PROCESS_STATICS.length; i++) {
            // Class.forName loads and initializes the class, so a missing class or field fails the
            // start with an exception.
            Field field = Class.forName(PROCESS_STATICS[i][0]).getDeclaredField(PROCESS_STATICS[i][1]);
            field.setAccessible(true);
            if (first) {
                // Only the first call records; any later call puts these first values back, e.g.
                // an InfocClient instance built by one test is dropped before the next.
                newProcessValues[i] = field.get(null);
            }
            field.set(null, newProcessValues[i]);
        }
    }

    /** Starts the app as Android does: the application (by Robolectric), then MainActivity. */
    public static MainActivity start() throws Exception {
        resetProcess();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // InfocClient marks itself initialized through a main-looper message from its own thread.
        long end = System.currentTimeMillis() + 5000;
        // Polls up to 5 s, idling each round so the message InfocClient posts can run; on timeout
        // the app is returned anyway.
        while (!InfocClient.isInitialized() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(5);
        }
        // Runs whatever the last step posted before the test sees the activity.
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Delivers a call and waits up to waitMillis for its reply, running main-looper work. */
    public static Reply call(MainActivity activity, String channel, String method, Object arguments, long waitMillis)
            throws InterruptedException {
        Reply reply = new Reply();
        activity.getFlutterView().deliver(channel, new MethodCall(method, arguments), reply);
        long end = System.currentTimeMillis() + waitMillis;
        // The do-while idles at least once even with a wait of 0, so a handler that answers from
        // main-looper work still can.
        do {
            idle();
        } while (!reply.done.await(10, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < end);
        // Runs work posted while answering; the reply is returned even if unanswered, and its
        // toString then says so.
        idle();
        return reply;
    }

    public static Reply call(MainActivity activity, String channel, String method, Object arguments)
            throws InterruptedException {
        return call(activity, channel, method, arguments, 5000);
    }

    /** args("k1", v1, "k2", v2, ...) */
    public static Map<String, Object> args(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        // Pairs key and value; an odd count throws, a non-String key fails the cast, and a
        // repeated key keeps the later value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
