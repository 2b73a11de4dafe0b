/*
 * Writes every SDK message to logcat at debug level under TAG, turning a null message into the
 * text "null". PushTest reads this tag back.
 */
package com.cmcm.sdk.utils;

import android.util.Log;

/**
 * Logcat output of the push SDK, under one tag.
 */
public final class LogUtils {
    public static final String TAG = "cmpush log";

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
