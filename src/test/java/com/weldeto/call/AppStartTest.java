/*
 * Checks that start-up yields the app's own application class and a ready plugin, and that four
 * channels answer Dart with their defaults. Also checks that a notification-click broadcast opens
 * MainActivity, and that the badge count reaches the launcher's provider clamped to 0..99.
 */
package com.weldeto.call;

import static com.weldeto.call.Dart.args;
import static com.weldeto.call.Dart.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import io.flutter.plugins.Badge.BadgeUtil;
import io.flutter.plugins.MainApplication;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import veltevia.cmflutterplugin.CmFlutterPlugin;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsAndItsChannelsAnswer() throws Exception {
        MainActivity activity = Dart.start();
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        assertTrue(CmFlutterPlugin.isReady());

        // No permission is granted here, so the contacts check answers false.
        assertEquals(false, call(activity, "callkiller/util", "checkContactsPermission", args()).value);
        assertEquals("", call(activity, "infoc.cmreport/settings", "getMCC", args()).value);
        assertEquals(Locale.getDefault().toString(), call(activity, "cm_flutter_plugin", "getLocale", args()).value);
        Dart.Reply cleared = call(activity, "cm_flutter_fcm_push", "clearAllNotification", args());
        assertTrue(cleared.answered());
        assertFalse(cleared.notImplemented);
    }

    @Test
    public void notificationClickOpensMainActivity() {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage makes the broadcast explicit to this app; idle then runs the receiver's work
        // on the main looper.
        app.sendBroadcast(new Intent("com.cm.push.sdk.notification_click").setPackage(app.getPackageName()));
        Dart.idle();
        // The activity is started through the application rather than an activity, which is why
        // the new-task flag must be set.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /** The Huawei launcher's badge provider, as the launcher would answer. */
    public static class HuaweiLauncher extends TestProvider {
        /**
         * Static so the test can read what the provider last received without holding the instance
         * Robolectric created.
         */
        static String method;
        static Bundle extras;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            HuaweiLauncher.method = method;
            HuaweiLauncher.extras = extras;
            // The reply Bundle is null, so the badge code must not depend on one.
            return null;
        }
    }

    @Test
    public void badgeOnHuaweiGoesToTheLauncherClampedTo99() {
        // The manufacturer is what sends setBadgeCount to this provider's authority.
        ShadowBuild.setManufacturer("HUAWEI");
        Robolectric.setupContentProvider(HuaweiLauncher.class, "com.huawei.android.launcher.settings");

        // 150 is above the limit and arrives as 99; the -3 below arrives as 0.
        BadgeUtil.setBadgeCount(RuntimeEnvironment.getApplication(), 150, 0);
        assertEquals("change_badge", HuaweiLauncher.method);
        assertEquals(99, HuaweiLauncher.extras.getInt("badgenumber"));
        assertEquals("com.weldeto.call", HuaweiLauncher.extras.getString("package"));

        BadgeUtil.setBadgeCount(RuntimeEnvironment.getApplication(), -3, 0);
        assertEquals(0, HuaweiLauncher.extras.getInt("badgenumber"));
    }
}
