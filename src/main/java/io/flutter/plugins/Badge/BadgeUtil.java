/*
 * Sets the app icon badge number: setBadgeCount clamps the count, then chooses a launcher by
 * Build.MANUFACTURER and Build.BRAND and, on a match, hands the count to that launcher's content
 * provider.
 */
package io.flutter.plugins.Badge;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

public class BadgeUtil {

    /**
     * Sent to the launcher as the package that owns the badge.
     */
    private static final String PACKAGE_NAME = "com.weldeto.call";

    /**
     * Sets the launcher badge, clamped to 0..99.
     */
    public static void setBadgeCount(Context context, int count, int num) {
        Log.d("setBadgeCount", "count = " + count);
        // For example, 150 becomes 99, while 0 or -3 becomes 0.
        if (count > 0) {
            count = Math.max(0, Math.min(count, 99));
        } else {
            count = 0;
        }

        Log.d("setBadgeCount","MANUFACTURER = " + Build.MANUFACTURER);
        // The manufacturer check is a case-insensitive substring match, but the brand checks are
        // exact and case-sensitive.
        if ((Build.MANUFACTURER.toUpperCase().contains("HUAWEI")) || (Build.BRAND.equals("Huawei")) || (Build.BRAND.equals("HONOR")) ) {
            setHuaWeiBadge(context, count);
        }else if  (Build.MANUFACTURER.equalsIgnoreCase("xiaomi") ) {
            // MIUI is recognised but no badge is set here
        }
         else {
            Log.d("setBadgeCount", "Not Found Support Launcher");
        }
    }

    /**
     * Updates the badge through the Huawei launcher's content provider.
     */
    private static void setHuaWeiBadge(Context context, int count) {
        Log.d("", "setHuaWeiBadge:count = " + count);
        try {
            Bundle bundle = new Bundle();
            bundle.putString("package", PACKAGE_NAME);
            bundle.putString("class", "com.weldeto.call.MainActivity");
            bundle.putInt("badgenumber", count);
            // The count travels in the Bundle to the provider method "change_badge"; any exception
            // is caught and only its stack trace is printed.
            context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void setBadgeOfMIUI(Context context, int count, int num) {
                // Passes the count to BadgeIntentService as the "badgeCount" extra.
                Intent miuiBadgeIntent = new Intent(context, BadgeIntentService.class);
                miuiBadgeIntent.putExtra("badgeCount", count);
                context.startService(miuiBadgeIntent);
    }

}
