/*
 * Base broadcast receiver that turns the SDK's broadcast actions into typed callbacks for the app.
 * onReceive routes the command-result action to onCommandResult. Every other action goes through
 * one CMPushSDKMessage, which gets its Mi message, head and bundle back from separate extras
 * before the callback is picked by action.
 */
package com.cmcm.sdk.push.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cmcm.sdk.push.bean.PushMessageHead;
import com.xiaomi.mipush.sdk.MiPushMessage;

/**
 * <p>统一各个平台要实现的 BroadcastReceiver</p>
 * */
public abstract class CMPushSDKReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) return;
		String action = intent.getAction();
		try {
			if ("com.cm.push.sdk.RECEIVE_COMMAND_RESULT".equals(action)) {
				CMPushCommandMessage commandMessage = (CMPushCommandMessage)intent.getSerializableExtra("message");
				onCommandResult(commandMessage);
			} else {
				// For actions other than command result, the message extra must be present; if it
				// is missing, the setters below throw, the catch prints the error, and no callback
				// runs.
				CMPushSDKMessage message  = intent.getParcelableExtra("message");
				if (intent.getSerializableExtra("mi_message") != null) {
					message.setMiPushMessage((MiPushMessage) intent.getSerializableExtra("mi_message"));
				}
				PushMessageHead messageHead = intent.getParcelableExtra("message_head");
				if (messageHead != null) {
					message.setMessageHead(messageHead);
				}
				Bundle bundle = intent.getBundleExtra("bundle");
				// The bundle is set even when the extra is absent, which replaces any bundle
				// parcelled inside the message with null.
				message.setBundle(bundle);
				if ("com.cm.push.sdk.RECEIVE_REGISTER".equals(action)) {
					onRegister(message);
				} else if ("com.cm.push.sdk.RECEIVE_THROUGH_MESSAGE".equals(action)) {
					onThroughMessage(message);
				} else if ("com.cm.push.sdk.NOTIFICATION_ARRIVED".equals(action)) {
					onNotificationArrived(message);
				} else if ("com.cm.push.sdk.NOTIFICATION_CLICKED".equals(action)) {
					onNotificationClicked(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    public abstract void onCommandResult(CMPushCommandMessage message);

    public abstract void onRegister(CMPushSDKMessage message);

    public abstract void onNotificationArrived(CMPushSDKMessage message);

    public abstract void onThroughMessage(CMPushSDKMessage message);

    public abstract void onNotificationClicked(CMPushSDKMessage message);

}
