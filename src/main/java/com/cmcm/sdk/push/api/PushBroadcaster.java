/*
 * Turns vendor push events into package-local broadcasts that CMPushSDKReceiver subclasses decode.
 * A lazily created singleton exposes one synchronized send method per event kind. Each builds an
 * Intent with a fixed action and limits it to the app's package. When CMPushSDK.receiverClassName
 * is set, it also names that class as the component, then packs the message, Mi message, head and
 * bundle as separate extras. sendArrived also parses the raw content into a head and reports
 * arrival through PushManager before broadcasting.
 */
package com.cmcm.sdk.push.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.cmcm.sdk.push.PushManager;
import com.cmcm.sdk.push.bean.PushMessage;
import com.cmcm.sdk.push.bean.PushMessageHead;
import com.cmcm.sdk.utils.CommandSender;

/**
 * <p>发送广播</p>
 * */
public final class PushBroadcaster {

	private static PushBroadcaster sInstance;

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public synchronized static PushBroadcaster getInstance(){
		if (sInstance == null) {
			sInstance = new PushBroadcaster();
		}
		return sInstance;
	}

    public synchronized void sendCommand(Context context, CMPushCommandMessage message) {
        CommandSender.send(context, message);
    }

    public synchronized void sendRegister(Context context, String content, Bundle data, String platform) {
        CMPushSDKMessage message = new CMPushSDKMessage();
        message.setRegId(content);
        message.setPlatform(platform);
        message.setMessageType(CMPushSDKMessage.MESSAGE_TYPE_REGISTER_TOKEN);

        Intent intent = new Intent("com.cm.push.sdk.RECEIVE_REGISTER");
        // setPackage keeps the broadcast inside the app. On Android O and later an explicit
        // component is also set when a receiver class is configured, since implicit broadcasts no
        // longer reach manifest-declared receivers there.
        intent.setPackage(context.getPackageName());
        String className = CMPushSDK.receiverClassName;
        if (!TextUtils.isEmpty(className)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.setComponent(new ComponentName(context.getPackageName(), className));
            }
        }
        // The Mi message goes as its own serializable extra and is cleared from the message first,
        // so the parcelled message carries null and the receiver reattaches it. In this method it
        // is always null, since the message was just created.
        intent.putExtra("mi_message", message.getMiPushMessage());
        message.setMiPushMessage(null);
        intent.putExtra("message", message);
        intent.putExtra("bundle", data);
        context.sendBroadcast(intent);
    }

	public synchronized void sendArrived(Context context, String content, Bundle data, CMPushSDKMessage message, String platform) {
        PushMessageHead messageHead = null;
        try {
            // Empty or null content skips parsing and reporting and leaves the head null;
            // otherwise content is replaced by what parseMsg returns.
            if (!TextUtils.isEmpty(content)) {
                PushMessage pushMessage = new PushMessage();
                content = pushMessage.parseMsg(content);
                messageHead = pushMessage.getHead();
                if (messageHead != null) {
                    // Arrival is reported only when parsing yields a head, using its push and
                    // message ids and the platform.
                    PushManager.getInstance().report(context, 1,
                            messageHead.getPushid(), messageHead.getMsgid(), platform, 1);
                }
            }
        } catch (Exception e) {
            // A parse or report failure is only printed; the broadcast still goes out with
            // whatever content and head were set before the failure.
            e.printStackTrace();
        }
        message.setContent(content);
        message.setPlatform(platform);
        message.setThrough(false);
        message.setMessageHead(messageHead);

        Intent intent = new Intent("com.cm.push.sdk.NOTIFICATION_ARRIVED");
        intent.setPackage(context.getPackageName());
        String className = CMPushSDK.receiverClassName;
        if (!TextUtils.isEmpty(className)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.setComponent(new ComponentName(context.getPackageName(), className));
            }
        }
        intent.putExtra("mi_message", message.getMiPushMessage());
        message.setMiPushMessage(null);
        intent.putExtra("bundle", data);
        intent.putExtra("message_head", messageHead);
        intent.putExtra("message", message);
        context.sendBroadcast(intent);
	}

    /**
     * The caller's message is changed in place: isThrough becomes false and its Mi message is
     * cleared before sending.
     */
    public synchronized void sendClicked(Context context, Bundle data, CMPushSDKMessage message) {
        message.setThrough(false);
        Intent intent = new Intent("com.cm.push.sdk.NOTIFICATION_CLICKED");
        intent.setPackage(context.getPackageName());
        String className = CMPushSDK.receiverClassName;
        if (!TextUtils.isEmpty(className)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.setComponent(new ComponentName(context.getPackageName(), className));
            }
        }
        intent.putExtra("mi_message", message.getMiPushMessage());
        message.setMiPushMessage(null);
        intent.putExtra("message", message);
        intent.putExtra("message_head", message.getMessageHead());
        intent.putExtra("bundle", data);
        context.sendBroadcast(intent);
    }

    /**
     * Unlike the other senders, this one sends the message's content, platform and through flag
     * exactly as the caller set them.
     */
    public synchronized void sendThroughMessage(Context context, Bundle bundle, CMPushSDKMessage message) {
        Intent intent = new Intent("com.cm.push.sdk.RECEIVE_THROUGH_MESSAGE");
        intent.setPackage(context.getPackageName());
        String className = CMPushSDK.receiverClassName;
        if (!TextUtils.isEmpty(className)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.setComponent(new ComponentName(context.getPackageName(), className));
            }
        }
        intent.putExtra("mi_message", message.getMiPushMessage());
        message.setMiPushMessage(null);
        intent.putExtra("bundle", bundle);
        intent.putExtra("message_head", message.getMessageHead());
        intent.putExtra("message", message);
        context.sendBroadcast(intent);
    }
}
