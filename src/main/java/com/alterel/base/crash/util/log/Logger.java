/*
 * Sends debug messages to logcat under one fixed tag; null prints as "null".
 */
package com.alterel.base.crash.util.log;

import android.util.Log;

public final class Logger {
	private static final String TAG = "CrashHandler";

	public static void debug(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}
}
