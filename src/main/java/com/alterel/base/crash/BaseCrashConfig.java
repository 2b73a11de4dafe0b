/*
 * Declares, as abstract methods only, everything the crash code asks of the host app: identity and
 * version values, process and device facts, the directory and name stem for log files, lifecycle
 * hooks, and getters and setters for crash and report times and counts. It holds no state. A
 * subclass supplies every value and must be passed to CrashManager.setConfig before CrashManager
 * writes or lists any log.
 */
package com.alterel.base.crash;

import android.content.Context;

/**
 * What the crash handler asks of the app: identity, where and how logs are saved, and the crash
 * figures it keeps.
 */
public abstract class BaseCrashConfig {
	public abstract Context getAppContext();

	public abstract int getVersionCodeOf(Context context);

	public abstract int getVersionCode();

	public abstract long getLastReportTime();

	public abstract boolean isEnabled(Context context);

	public abstract String getChannelId();

	public abstract boolean isDebugMode();

	public abstract String getSdkVersion();

	public abstract boolean isRootDevice();

	public abstract String getCrashId();

	public abstract String getProcName();

	public abstract boolean isUiProcess();

	public abstract int getReserved();

	public abstract String getExtraInfo();

	public abstract String getExtraTag();

	/**
	 * CrashManager treats this as the log directory, creating it when missing, and getLogFileName
	 * as the file name stem that comes before an underscore and the time.
	 */
	public abstract String getFileSavePath();

	public abstract String getLogFileName();

	public abstract String getLogTagName();

	public abstract boolean handleCrash(Context context, String message, String exceptionId);

	public abstract void onPause();

	public abstract void onInit();

	public abstract void onExit();

	public abstract void setLastCrashTime(long time);

	public abstract long getCrashCount();

	public abstract void setLastSendTime(long time);

	public abstract int getReportCount();

	public abstract long getSessionTime();

	public abstract void setReportCount(int count);

	public abstract void setLastUploadTime(long time);

	public abstract int getDataVersion();
}
