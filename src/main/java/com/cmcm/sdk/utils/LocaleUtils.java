/*
 * Collects device, locale, carrier, network and app version strings, each from one platform call.
 * Build values are read directly. Every lookup that needs a Context is wrapped, so an exception
 * comes back as PARAM_ERROR instead of reaching the caller. normalize stands apart and turns any
 * locale string into a lower-case form with underscores.
 */
package com.cmcm.sdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * Device and app values sent with push reports. A lookup that throws gives "PARAM_ERROR", which
 * UrlParams leaves out of the query string.
 */
public final class LocaleUtils {
    /**
     * The Context-based getters below return this instead of throwing when their lookup fails.
     */
    public static final String PARAM_ERROR = "PARAM_ERROR";

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getBuildNumber() {
        return Build.DISPLAY;
    }

    public static String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            return PARAM_ERROR;
        }
    }

    /**
     * Reads the primary locale of the current resource configuration. A null context throws here
     * and makes the caller return PARAM_ERROR.
     */
    private static Locale locale(Context context) {
        return context.getResources().getConfiguration().locale;
    }

    public static String getLanguage(Context context) {
        try {
            return locale(context).getLanguage();
        } catch (Exception e) {
            return PARAM_ERROR;
        }
    }

    public static String getLocale(Context context) {
        try {
            // Locale.toString joins language and country with an underscore, e.g. en_US, unlike
            // the hyphen form that normalize also accepts.
            return locale(context).toString();
        } catch (Exception e) {
            return PARAM_ERROR;
        }
    }

    /**
     * The SIM operator is the MCC followed by the MNC, e.g. "46001": mcc "460", mnc "01".
     */
    public static String getMcc(Context context) {
        try {
            String operator = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
            // An operator string that is empty or shorter than three characters gives "" rather
            // than an error.
            return operator != null && operator.length() >= 3 ? operator.substring(0, 3) : "";
        } catch (Exception e) {
            return PARAM_ERROR;
        }
    }

    public static String getMnc(Context context) {
        try {
            String operator = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
            // Everything after the first three digits is the MNC, so the six-digit operator
            // "310260" gives "260". Fewer than five characters give "".
            return operator != null && operator.length() >= 5 ? operator.substring(3) : "";
        } catch (Exception e) {
            return PARAM_ERROR;
        }
    }

    /**
     * The active network's type name, e.g. "WIFI" or "MOBILE"; "" with no network.
     */
    public static String getNetworkType(Context context) {
        try {
            NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            return info == null ? "" : info.getTypeName();
        } catch (Exception e) {
            return PARAM_ERROR;
        }
    }

    /**
     * name true gives the versionName, false the versionCode.
     */
    public static String getAppVersion(Context context, boolean name) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionCode becomes text, e.g. 42 gives "42", so both branches return a String.
            return name ? info.versionName : String.valueOf(info.versionCode);
        } catch (Exception e) {
            return PARAM_ERROR;
        }
    }

    /**
     * "zh-CN " gives "zh_cn"; null gives "".
     */
    public static String normalize(String locale) {
        // Locale.US keeps lower-casing the same on every device, so a default locale such as
        // Turkish cannot turn 'I' into a dotless i.
        return locale == null ? "" : locale.trim().replace('-', '_').toLowerCase(Locale.US);
    }
}
