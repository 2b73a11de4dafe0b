/*
 * Receives CM push SDK callbacks for registration, notification arrival and click, pass-through
 * messages and command results, logs them, and forwards most of them to Dart over the channel it
 * was built with. The registration id goes out as onToken. Arrival, pass-through and click all
 * send only the message content as onMessage, so Dart cannot tell them apart. Command results are
 * only logged.
 */
package com.cm.test.cmpushdemo;

import android.os.Bundle;
import android.os.Process;
import android.util.Log;

import com.cmcm.sdk.push.api.CMPushCommandMessage;
import com.cmcm.sdk.push.api.CMPushSDKMessage;
import com.cmcm.sdk.push.api.CMPushSDKReceiver;

import io.flutter.plugin.common.MethodChannel;

import java.util.Set;

public class PushReceiver extends CMPushSDKReceiver {

    /**
     * Set once in the constructor; PushPlugin passes the same channel it listens on.
     */
    private final MethodChannel channel;

    public PushReceiver(MethodChannel channel) {
        this.channel = channel;
    }

    // registration result
    @Override
    public final void onRegister(CMPushSDKMessage cmPushSDKMessage) {
        Log.e("cmpush log", "MyPushReceiver  onRegister Process.myPid():" + Process.myPid() + "    Process.myTid():" + Process.myTid());
        Log.e("cmpush log", "MyPushReceiver  onRegister  platForm : " + cmPushSDKMessage.getPlatform() + " regId : " + cmPushSDKMessage.getRegId());
        // No result callback is passed, so any reply from Dart is ignored.
        channel.invokeMethod("onToken", cmPushSDKMessage.getRegId());
    }


    // notification arrived
    @Override
    public final void onNotificationArrived(CMPushSDKMessage cmPushSDKMessage) {
        Log.e("cmpush log", "MyPushReceiver onNotificationReceive");
        logMessage(cmPushSDKMessage);
        channel.invokeMethod("onMessage", cmPushSDKMessage.getContent());
    }


    // pass-through message received
    @Override
    public final void onThroughMessage(CMPushSDKMessage cmPushSDKMessage) {
        Log.e("cmpush log", "MyPushReceiver onReceiveThroughMessage");
        logMessage(cmPushSDKMessage);
        channel.invokeMethod("onMessage", cmPushSDKMessage.getContent());
    }

    // notification clicked
    @Override
    public final void onNotificationClicked(CMPushSDKMessage cmPushSDKMessage) {
        Log.e("cmpush log", "MyPushReceiver onNotificationClick");
        logMessage(cmPushSDKMessage);
        channel.invokeMethod("onMessage", cmPushSDKMessage.getContent());
    }

    // command result
    @Override
    public final void onCommandResult(CMPushCommandMessage cmPushCommandMessage) {
        // Command results stop here; nothing is sent over the channel.
        Log.e("cmpush log", " onCommandResult \n" + cmPushCommandMessage.toString());
    }



    /**
     * Logs the message fields, then each bundle entry on its own line; a null bundle logs as size
     * 0 and skips the loop.
     */
    private static void logMessage(CMPushSDKMessage message) {
        Log.e("cmpush log","MyPushReceiver  Process.myPid():" + Process.myPid() + "    Process.myTid():" +  Process.myTid());
        String content;
        content = message.getContent();
        Log.e("sdk", "MyPushReceiver handleReceiveMessage: \n" + "getContent:" + content + "\ngetRegId:" + message.getRegId() + "\ngetCode:" + message.getCode() + "\ngetPlatform:" + message.getPlatform() + "\ngetBundle().size():" + ((message.getBundle() == null) ? 0 : message.getBundle().size()));
        Bundle bundle = message.getBundle();
        if (bundle != null) {
            Set<String> keySet = bundle.keySet();
            for (String key : keySet) {
                Object value = bundle.get(key);
                // A null value prints as null instead of throwing on toString.
                String str = "key:" + key + "  value:" + ((value == null) ? "null" : value.toString());
                Log.e("cmpush log", str);
            }
        }
    }
}
