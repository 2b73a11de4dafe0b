/*
 * Reads the channel id from the first line of the asset file cn, caches it in a static field and
 * falls back to 10. Also looks up device identifiers, swallowing errors and returning fixed
 * defaults. closeSilently handles the asset reader's cleanup.
 */
package io.flutter.plugins;

import android.content.Context;
import android.content.res.AssetManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ChannelUtil{


    public static final String DEFAULT_CHANNEL_ID = "10";

    private static String sLocalCN = null;


    public static String getLocalChannelIdString(Context context) {
        // After the first call the cache holds a non-empty value, the default included, so the
        // asset is read at most once per process.
        if (TextUtils.isEmpty(sLocalCN)) {
            sLocalCN = readAssetsFileLineString("cn", context);
            if (TextUtils.isEmpty(sLocalCN)) {
                sLocalCN=DEFAULT_CHANNEL_ID;
            }
        }
        return sLocalCN;
    }



    public static String readAssetsFileLineString(String filePath, Context context) {

        // Failures give different results: a null context gives the default id, a failing
        // getAssets gives an empty string, and a missing or unreadable file also leaves the empty
        // string.
        if(context == null) return DEFAULT_CHANNEL_ID;
        AssetManager assets;
        try {
            assets = context.getAssets();
        } catch (NullPointerException e) {
            return "";
        }
        InputStream in = null;
        BufferedReader reader = null;
        String retLine = "";
        try {
            in = assets.open(filePath);

            if (in == null) {
                return retLine;
            }
            // Only the first line is needed, so a small 32-character buffer is enough.
            reader = new BufferedReader(new InputStreamReader(in), 32);
            String line = reader.readLine();
            // an empty file yields null rather than ""
            retLine = line != null ? line.trim() : null;
        } catch (IOException e) {
        } finally {
            // Both are closed whether reading succeeded or not, and a null reference is simply
            // skipped.
            closeSilently(reader);
            closeSilently(in);
        }
        return retLine;
    }

    public static void closeSilently(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    public static String getIMEI(Context context)
    {
        if(context == null)
            return "00000000000";

        String imei = "00000000000";

        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

        // Any exception, for example a missing permission, keeps the default, while a null result
        // from the telephony service is returned as is.
        try{imei = telephonyManager.getDeviceId();} catch (Exception e){}

        return imei;

    }

    public static String getAndroidID(Context context) {
        String strRet = "";
        try {
            strRet = Settings.System.getString( context.getContentResolver(), Settings.System.ANDROID_ID);
        } catch (Exception e) {
        }
        return strRet;
    }


}
