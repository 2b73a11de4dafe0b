/*
 * init must run first: it opens the private preference file crash_handler, and every other method
 * reads or edits that handle. Missing keys read as 0. The session time lives only in memory and is
 * whatever start init received.
 */
package com.alterel.base.crash.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The crash figures, kept in the app's SharedPreferences; the session time is the start given to
 * init.
 */
public final class CrashUtil {
	private static SharedPreferences prefs;
	private static long sessionTime;

	public static void init(Context context, long sessionStart) {
		prefs = context.getApplicationContext().getSharedPreferences("crash_handler", Context.MODE_PRIVATE);
		sessionTime = sessionStart;
	}

	public static long getSessionTime() {
		return sessionTime;
	}

	/** Records a crash: its time, and one more in the crash count. */
	public static void setLastCrashTime(long time) {
		// commit writes before returning, whereas the other setters use apply, which writes in the
		// background; the count read here grows by one, e.g. 4 becomes 5.
		prefs.edit().putLong("last_crash_time", time).putLong("crash_count", getCrashCount() + 1).commit();
	}

	public static long getCrashCount() {
		return prefs.getLong("crash_count", 0);
	}

	public static void setLastSendTime(long time) {
		prefs.edit().putLong("last_send_time", time).apply();
	}

	public static void setLastUploadTime(long time) {
		// Stored under last_report_time, the same key getLastReportTime reads.
		prefs.edit().putLong("last_report_time", time).apply();
	}

	public static long getLastReportTime() {
		return prefs.getLong("last_report_time", 0);
	}

	public static void setReportCount(int count) {
		prefs.edit().putInt("report_count", count).apply();
	}

	public static int getReportCount() {
		return prefs.getInt("report_count", 0);
	}
}
