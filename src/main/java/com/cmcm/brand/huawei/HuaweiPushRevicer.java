/*
 * Receives HMS push callbacks and passes them on to the SDK. onToken stores a changed token along
 * with the previous one and a timestamp, reports it, then broadcasts the registration. onPushMsg
 * decodes a pass-through payload, reports it, drops repeats and broadcasts the rest. onEvent
 * unwraps the clicked notification's pushMsg JSON, reports the click and broadcasts it.
 */
package com.cmcm.brand.huawei;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.cmcm.sdk.push.PushManager;
import com.cmcm.sdk.push.api.CMPushSDKMessage;
import com.cmcm.sdk.push.api.PushBroadcaster;
import com.cmcm.sdk.push.bean.PushMessage;
import com.cmcm.sdk.push.bean.PushMessageHead;
import com.cmcm.sdk.report.PushReporter;
import com.cmcm.sdk.utils.LogUtils;
import com.huawei.hms.support.api.push.PushReceiver;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HuaweiPushRevicer extends PushReceiver {

	@Override
	public void onToken(Context context, String token, Bundle extras) {
		LogUtils.log("======onToken==========\n"
				+ "+regid:" + token);

		HuaweiPushStore huaweiStore = HuaweiPushStore.getInstance(context);
		// A token equal to the stored one is reported with flag 1 and no extras. A new token moves
		// the old id to hw_push_reg_id_old and records the time in whole seconds, so 5999 ms
		// becomes 5.
		if (!token.equals(huaweiStore.getRegId())) {
			huaweiStore.putString("hw_push_reg_id_old", huaweiStore.getRegId());
			huaweiStore.putString("hw_push_reg_id", token);
			long curtime = System.currentTimeMillis()/1000L;
			huaweiStore.putLong("hw_push_reg_time", curtime);
			Map<String, String> ext = new HashMap<String, String>();
			ext.put("platform", "sdk_register_hw");
			ext.put("regtime", String.valueOf(curtime));
			PushReporter.getInstance().reportRegIdExt(context, "sdk_register_hw", ext, 0, null);
		} else {
			PushReporter.getInstance().reportRegIdExt(context, "", null, 1, null);
		}
		// Registration is broadcast in both branches, so listeners hear every token delivery,
		// whether repeated or new.
		PushBroadcaster.getInstance().sendRegister(context, token, extras, "huawei");
	}

	@Override
	public boolean onPushMsg(Context context, byte[] msg, Bundle extras) {
		LogUtils.log("======onPushMsg==========");
		String content = null;
		try {
			// If decoding fails, content stays null and the empty check below returns false.
			content = new String(msg, "UTF-8");
			LogUtils.log("content:"+content);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		CMPushSDKMessage otherPushMsg = new CMPushSDKMessage();
		PushMessageHead msgHead = null;
		try {
			if(TextUtils.isEmpty(content))
				return false;
			PushMessage pm = new PushMessage();
			// The value parseMsg returns replaces content as the body to broadcast. The head it
			// leaves drives reporting and is attached to the broadcast.
			content = pm.parseMsg(content);
			msgHead = pm.getHead();
			if (msgHead != null) {
				// A repeated message is reported with code -1 and returns false without a
				// broadcast. A new one is reported with code 1. A message with no head skips
				// reporting but is still broadcast.
				if (pm.isRepeat()) {
					PushManager.getInstance().report(context, -1, msgHead.getPushid(), msgHead.getMsgid(), "huawei", 0);
					return false;
				} else {
					PushManager.getInstance().report(context, 1, msgHead.getPushid(), msgHead.getMsgid(), "huawei", 0);
				}
			}
		} catch (Exception e) {
			// A parsing exception is only printed. Content and head keep the values reached so
			// far, and the message is still broadcast.
			e.printStackTrace();
		}
		otherPushMsg.setContent(content);
		otherPushMsg.setPlatform("huawei");
		otherPushMsg.setThrough(true);
		otherPushMsg.setMessageHead(msgHead);

		PushBroadcaster.getInstance().sendThroughMessage(context, extras, otherPushMsg);

		return true;
	}

	@Override
	public void onEvent(Context context, Event event, Bundle extras) {
		LogUtils.log("======onEvent==========");
		super.onEvent(context, event, extras);
		// pushMsg is read as a JSON array whose first object may carry _cm_msg and/or _cm_head.
		// Any other shape, including invalid JSON, is passed through as the raw string.
		String message = extras.getString("pushMsg");
		CMPushSDKMessage otherPushMsg = new CMPushSDKMessage();
		PushMessageHead msgHead = null;
		if(!TextUtils.isEmpty(message)) {
			try {
				JSONArray arr = new JSONArray(message);
				JSONObject item = arr.optJSONObject(0);

				if (item !=null && (item.has("_cm_msg") || item.has("_cm_head"))) {
					String head = item.optString("_cm_head");
					// With _cm_msg present, that field is the body. Otherwise the head is removed
					// and the remaining fields form the body, so {"_cm_head":"h","k":1} gives
					// {"k":1}, and an object holding only the head gives "".
					if (item.has("_cm_msg")) {
						message = item.optString("_cm_msg");
					} else {
						item.remove("_cm_head");
						message = item.length() > 0 ? item.toString() : "";
					}
					PushMessage pushMessage = new PushMessage();
					pushMessage.parseHead(head);
					msgHead = pushMessage.getHead();
					if (msgHead != null) {
						// Clicks are reported with code 2 and a last argument of 1, unlike the 1/0
						// and -1/0 used for delivered messages.
						PushManager.getInstance().report(context, 2, msgHead.getPushid(), msgHead.getMsgid(), "huawei", 1);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		otherPushMsg.setContent(message);
		otherPushMsg.setPlatform("huawei");
		otherPushMsg.setMessageHead(msgHead);
		PushBroadcaster.getInstance().sendClicked(context, extras, otherPushMsg);
	}

	@Override
	public void onPushState(Context context, boolean pushState) {
		LogUtils.log("======onPushState==========");
	}

}
