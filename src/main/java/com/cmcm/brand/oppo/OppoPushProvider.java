/*
 * Registers with the mcssdk PushManager and maps aliases onto it. setContext and init both restore
 * the cached registration id from OppoPushStore. init then needs a PushConfig with an app key,
 * registers with an empty callback adapter, and sends a "register" command at once without waiting
 * for any result.
 */
package com.cmcm.brand.oppo;

import android.content.Context;

import com.cmcm.sdk.push.PushTask;
import com.cmcm.sdk.push.api.CMPushCommandMessage;
import com.cmcm.sdk.push.bean.PushConfig;
import com.cmcm.sdk.utils.CommandSender;
import com.cmcm.sdk.utils.LogUtils;
import com.coloros.mcssdk.PushManager;
import com.coloros.mcssdk.callback.PushAdapter;
import com.coloros.mcssdk.callback.PushCallback;

import java.util.Arrays;

public final class OppoPushProvider extends PushTask {

    /**
     * No methods are overridden, so this callback adds no handling of its own for registration
     * results.
     */
    private PushCallback pushCallback = new PushAdapter() { };

    public OppoPushProvider() {
        // regId holds the registration id and stays null until setContext or init reads it from the
        // store.
        regId = null;
    }

    // Restores the cached registration id
    @Override
    public final void setContext(Context context) {
        super.setContext(context);
        OppoPushStore oppoStore = OppoPushStore.getInstance(context);
        if (oppoStore != null) {
            regId = oppoStore.getRegId();
        }

    }

    @Override
    public final void init(Context context) {
        OppoPushStore oppoStore = OppoPushStore.getInstance(context);
        if (oppoStore != null) {
            regId = oppoStore.getRegId();
        }
        PushConfig pushConfig = PushConfig.getInstance(context);
        if (pushConfig == null) {
            return;
        }

        // Without an app key, init returns before registering or sending a command. A missing
        // oppoConfig only makes the secret null.
        if (pushConfig.getOppoAppKey() == null) {
            return;
        }
        PushManager.getInstance().register(context, pushConfig.getOppoAppKey(), pushConfig.oppoConfig == null ? null : pushConfig.oppoConfig.appSecret, pushCallback);

        CMPushCommandMessage msg = new CMPushCommandMessage();
        msg.setCommand("register");
        msg.setPlatForm("oppo");
        LogUtils.log("oppo打开push成功");
        CommandSender.send(context, msg);

    }

    @Override
    public final void handle(Context context, String alias) {
        // Splits the alias string on ASCII or full-width punctuation and whitespace, so "a,b c"
        // becomes [a, b, c]. Adjacent separators yield empty entries.
        PushManager.getInstance().setAliases(Arrays.asList(alias.split("[,;`~!?\\s.，。；？！·]")));
    }
}
