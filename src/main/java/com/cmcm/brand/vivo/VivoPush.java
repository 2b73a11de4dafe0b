/*
 * Push task for the PushClient service: init loads the saved registration id, turns push on, and
 * in the state callback compares the client's current id with the saved one. Every callback sends
 * a "register" command result for platform "vivo" through CommandSender, carrying the id as its
 * argument only on state 0 with a non-empty id. handle binds the given alias to the client.
 */
package com.cmcm.brand.vivo;

import android.content.Context;
import android.text.TextUtils;

import com.cmcm.sdk.push.PushTask;
import com.cmcm.sdk.push.api.CMPushCommandMessage;
import com.cmcm.sdk.utils.CommandSender;
import com.cmcm.sdk.utils.LogUtils;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;

import java.util.ArrayList;

public final class VivoPush extends PushTask {

    public VivoPush() {
        // regId holds the registration id and stays null until init reads it from the store.
        regId = null;
    }

    @Override
    public final void init(Context context) {
        VivoPushStore vivoStore = VivoPushStore.getInstance(context);
        if (vivoStore != null) {
            regId = vivoStore.getRegId();
        }
        // The holder gives the anonymous listener this task and the context; the listener reads
        // and updates regId through holder.vivoPush.
        final VivoPushHolder holder = new VivoPushHolder(this, context);
        PushClient.getInstance(context).turnOnPush(new IPushActionListener() {
            @Override
            public void onStateChanged(int state) {
                LogUtils.log("vivo打开push  state:" + state);
                CMPushCommandMessage msg = new CMPushCommandMessage();
                msg.setCommand("register");
                msg.setPlatForm("vivo");
                msg.setResultCode(state);
                // This local shadows the field, which is reached only as holder.vivoPush.regId
                // inside the listener.
                String regId = PushClient.getInstance(holder.context).getRegId();
                // A new id is stored, with the previous one kept under the _old key and the time
                // in seconds.
                if (state == 0 && !TextUtils.isEmpty(regId)) {
                    if (!regId.equals(holder.vivoPush.regId)) {
                        VivoPushStore store = VivoPushStore.getInstance(holder.context);
                        store.putString("vivo_push_reg_id_old", holder.vivoPush.regId);
                        store.putString("vivo_push_reg_id", regId);
                        store.putLong("vivo_push_reg_time", System.currentTimeMillis() / 1000);
                        holder.vivoPush.regId = regId;
                    }
                    ArrayList<String> args = new ArrayList<String>();
                    args.add(regId);
                    msg.setCommandArguments(args);
                }
                // Sent for every state, so a failed turn-on still reports its nonzero code, with
                // no arguments.
                CommandSender.send(holder.context, msg);
            }
        });
    }

    @Override
    public final void handle(Context context, String alias) {
        PushClient.getInstance(context).bindAlias(alias, null);
    }
}
