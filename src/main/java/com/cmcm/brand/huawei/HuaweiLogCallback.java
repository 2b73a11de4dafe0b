/*
 * Routes HMS agent log callbacks into the SDK's logging. Debug text always goes to LogUtils. Info
 * and error text goes to the Android log under the "cmpush log" tag only while
 * CMPushSDK.strictMode is set. Verbose and warning calls are dropped.
 */
package com.cmcm.brand.huawei;

import android.util.Log;

import com.cmcm.sdk.push.api.CMPushSDK;
import com.cmcm.sdk.utils.LogUtils;
import com.huawei.android.hms.agent.common.HMSAgentLog;

public final class HuaweiLogCallback implements HMSAgentLog.IHMSAgentLogCallback {

	@Override
	public final void logD(String tag, String msg) {
		// The tag is prefixed with " :: ", so tag "Push" and message "ok" log as "Push :: ok".
		LogUtils.log(tag + " :: " + msg);
	}

	@Override
	public final void logV(String tag, String msg) {
		// nothing
	}

	@Override
	public final void logW(String tag, String msg) {
		// nothing
	}

	@Override
	public final void logI(String tag, String msg) {
		msg = tag + " :: " + msg;
		if (CMPushSDK.strictMode) {
			Log.i("cmpush log", msg);
		}
	}

	@Override
	public final void logE(String tag, String msg) {
		msg = tag + " :: " + msg;
		if (CMPushSDK.strictMode) {
			Log.e("cmpush log", msg);
		}
	}
}
