/*
 * Keeps the crash-reporting settings in one enum instance and exposes them to CrashManager through
 * an inner config object. The app calls init with a context and crash id. That installs a new
 * CrashConfig, initializes CrashUtil with the current time, stores the id and starts CrashManager.
 * The chained setters can change the fields afterwards, because the config getters read the
 * INSTANCE fields on every call instead of copying them. Crash id, channel id and data version
 * have no usable default, and their getters throw until they are set.
 */
package com.alterel.base.crash;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.alterel.base.crash.util.CrashUtil;
import com.alterel.base.crash.util.listener.CrashListener;

import java.io.File;
import java.util.List;

public enum CrashHandlerSDK {
	INSTANCE;

	String crashId = null;
	/**
	 * -1 means unset, and getVersionCode then asks the package manager instead.
	 */
	int versionCode = -1;
	String channelId = null;
	boolean mobileRoot = false;
	String procName = "";
	boolean uiProcess = true;
	String fileSavePath = null;
	String logFileName = null;
	String logTagName = null;
	/**
	 * -1 means unset, and getDataVersion throws for any negative value.
	 */
	int dataVersion = -1;
	private CrashListener crashListener;
	private List<String> dumpKeyList;
	private ReportData reportData;

	/**
	 * Maps the enum's fields and CrashUtil's stored counters and times onto BaseCrashConfig; the
	 * hooks handleCrash, onPause, onInit and onExit do nothing, and isEnabled always returns true.
	 */
	class CrashConfig extends BaseCrashConfig {
		Context appContext = null;

		public CrashConfig(Context context) {
			super();
			// Holds the application context, so the config does not keep a passed-in Activity
			// alive.
			appContext = context.getApplicationContext();
		}

		@Override
		public Context getAppContext() {
			return appContext;
		}

		@Override
		public int getVersionCodeOf(Context context) {
			// The package name comes from a ComponentName built on the context's own class, and
			// any failure in the lookup gives -1.
			ComponentName comp = new ComponentName(context, context.getClass());
			try {
				PackageInfo pinfo = context.getPackageManager().getPackageInfo(
						comp.getPackageName(), 0);
				return pinfo.versionCode;
			} catch (Exception e) {
				return -1;
			}
		}

		@Override
		public int getVersionCode() {
			// A value set through setVersionCode wins; otherwise the installed package's
			// versionCode is used, or -1 if that lookup fails.
			if (INSTANCE.versionCode == -1)
				return getVersionCodeOf(appContext);
			return INSTANCE.versionCode;
		}

		@Override
		public long getLastReportTime() {
			return CrashUtil.getLastReportTime();
		}

		@Override
		public boolean isEnabled(Context context) {
			return true;
		}

		@Override
		public String getChannelId() {
			// Only null throws here, so an empty string is returned as is, unlike the empty check
			// in getCrashId.
			if (INSTANCE.channelId == null) {
				throw new RuntimeException("\n call CrashHandlerSDK.INSTANCE.setChannelIdString() to set ChannelId!!");
			}

			return INSTANCE.channelId;
		}

		@Override
		public boolean isDebugMode() {
			return false;
		}

		@Override
		public String getSdkVersion() {
			return "3.0";
		}

		@Override
		public boolean isRootDevice() {
			return INSTANCE.mobileRoot;
		}

		@Override
		public String getCrashId() {
			// Null and empty both throw an Error, which catch (Exception) blocks do not catch.
			if (TextUtils.isEmpty(INSTANCE.crashId))
				throw new Error(
						"\n call CrashHandlerSDK.INSTANCE.setCrashKey() to set CrashId!!");

			return INSTANCE.crashId;
		}

		@Override
		public String getProcName() {
			return INSTANCE.procName;
		}

		@Override
		public boolean isUiProcess() {
			return INSTANCE.uiProcess;
		}

		@Override
		public int getReserved() {
			return 0;
		}

		@Override
		public String getExtraInfo() {
			return "";
		}

		@Override
		public String getExtraTag() {
			return "";
		}

		@Override
		public String getFileSavePath() {
			// Default is the app files directory plus a crash subfolder with a trailing separator,
			// i.e. <filesDir>/crash/.
			return TextUtils.isEmpty(INSTANCE.fileSavePath) ? appContext
					.getFilesDir().getAbsolutePath()
					+ File.separator
					+ "crash"
					+ File.separator
					: INSTANCE.fileSavePath;
		}

		@Override
		public String getLogFileName() {
			return TextUtils.isEmpty(INSTANCE.logFileName) ? "crash_demo"
					: INSTANCE.logFileName;
		}

		@Override
		public String getLogTagName() {
			return TextUtils.isEmpty(INSTANCE.logTagName) ? "crash_demo_tag"
					: INSTANCE.logTagName;
		}

		@Override
		public boolean handleCrash(Context context, String message, String exceptionId) {
			return false;
		}

		@Override
		public void onPause() {
		}

		@Override
		public void onInit() {
		}

		@Override
		public void onExit() {
		}

		@Override
		public void setLastCrashTime(long time) {
			CrashUtil.setLastCrashTime(time);
		}

		@Override
		public long getCrashCount() {
			return CrashUtil.getCrashCount();
		}

		@Override
		public void setLastSendTime(long time) {
			CrashUtil.setLastSendTime(time);
		}

		@Override
		public int getReportCount() {
			return CrashUtil.getReportCount();
		}

		@Override
		public long getSessionTime() {
			return CrashUtil.getSessionTime();
		}

		@Override
		public void setReportCount(int count) {
			CrashUtil.setReportCount(count);
		}

		@Override
		public void setLastUploadTime(long time) {
			CrashUtil.setLastUploadTime(time);
		}

		@Override
		public int getDataVersion() {
			// The field starts at -1, so this throws until setDataVersionInt has been called with
			// zero or more.
			if (INSTANCE.dataVersion < 0)
				throw new Error(
						"\n call CrashHandlerSDK.INSTANCE.setDataVersionInt() to set dbVersion!!");

			return INSTANCE.dataVersion;
		}

	}

	/**
	 * Order is: install the config, initialize CrashUtil with the start time, store the crash id,
	 * then start CrashManager with the application context.
	 */
	public void init(final Context context, String crashId) {
		CrashManager.setConfig(new CrashConfig(context.getApplicationContext()));
		CrashUtil.init(context, System.currentTimeMillis());
		setCrashId(crashId);


		CrashManager.getInstance().init(context.getApplicationContext());
	}

	/**
	 * Each setter stores one field and returns INSTANCE so calls can be chained.
	 */
	public CrashHandlerSDK setCrashId(String crash_id) {
		crashId = crash_id;
		return INSTANCE;
	}

	public CrashHandlerSDK setVersionCode(int version_code) {
		versionCode = version_code;
		return INSTANCE;
	}

	public CrashHandlerSDK setChannelIdString(String channel_id) {
		channelId = channel_id;
		return INSTANCE;
	}

	public CrashHandlerSDK isMobileRoot(boolean isRooted) {
		mobileRoot = isRooted;
		return INSTANCE;
	}

	public CrashHandlerSDK setProcName(String procname) {
		procName = procname;
		return INSTANCE;
	}

	public CrashHandlerSDK IsUIProcess(boolean isUIProcess) {
		uiProcess = isUIProcess;
		return INSTANCE;
	}

	public CrashHandlerSDK setFileSavePath(String save_path) {
		fileSavePath = save_path;
		return INSTANCE;
	}

	public CrashHandlerSDK setLogFileName(String log_file_name) {
		logFileName = log_file_name;
		return INSTANCE;
	}

	public CrashHandlerSDK setLogTagName(String tag_name) {
		logTagName = tag_name;
		return INSTANCE;
	}

	public CrashHandlerSDK setDataVersionInt(int version) {
		dataVersion = version;
		return INSTANCE;
	}

	public CrashListener getCrashListener() {
		return crashListener;
	}

	public List<String> getDumpKeyList() {
		return dumpKeyList;
	}

	/**
	 * Created on the first call and the same object is returned afterwards.
	 */
	public ReportData getReportData() {
		if (null == reportData) {
			reportData = new ReportData();
		}
		return reportData;
	}

	/**
	 * The listener and key list are replaced together and are only read back through their
	 * getters.
	 */
	public void setCrashListener(CrashListener crashListener,
			List<String> dumpKeyList) {
		this.crashListener = crashListener;
		this.dumpKeyList = dumpKeyList;
	}

	public String getCrashSdkCode() {
		return "2.0.3 ";
	}

}
