/*
 * Connects the MiPush SDK to the PushTask lifecycle. setContext installs a logger and loads the
 * cached reg id from MiPushStore. init passes the app id and key from PushConfig to h.a, and
 * handle forwards a non-empty value to h.a.
 */
package com.cmcm.brand.xiaomi;

import android.content.Context;
import android.text.TextUtils;

import com.cmcm.sdk.push.PushManager;
import com.cmcm.sdk.push.PushTask;
import com.cmcm.sdk.push.bean.PushConfig;
import com.cmcm.sdk.utils.LogUtils;
import com.xiaomi.mipush.sdk.g;
import com.xiaomi.mipush.sdk.h;

public final class XiaomiPush extends PushTask {

    /**
     * regId holds the cached reg id. It stays null until setContext or init reads it from
     * MiPushStore.
     */
    public XiaomiPush() {
        this.regId = null;
    }

    @Override
    public final void setContext(Context context) {
        super.setContext(context);
        // Both callbacks of this anonymous logger forward only the message string to LogUtils.log;
        // the throwable is not logged.
        g.a(context, new com.xiaomi.a.a.a.a() {
            @Override
            public final void a(String s, Throwable throwable) {
                LogUtils.log(s);
            }

            @Override
            public final void a(String s) {
                LogUtils.log(s);
            }
        });
        MiPushStore miPushStore = MiPushStore.getInstance(context);
        if (miPushStore != null) {
            regId = miPushStore.getRegId();
            LogUtils.log("initialize: mOldReg_id:" + regId);
        }
    }

    @Override
    public final void init(Context context) {
        // Reloads the cached reg id. A null store leaves regId as it was.
        MiPushStore miPushStore = MiPushStore.getInstance(context);
        if (miPushStore != null) {
            this.regId = miPushStore.getRegId();
        }
        // The config is looked up with the context held by the "mipush" brand instance, not the
        // argument. A missing config, app key or app id ends init without calling h.a.
        PushConfig pushConfig = PushConfig.getInstance(PushManager.getBrandInstance("mipush").context);
        if (pushConfig == null) {
            return;
        }
        if (pushConfig.getXiaomiAppKey() == null || pushConfig.getXiaomiAppId() == null) {
            return;
        }
        h.a(context, pushConfig.getXiaomiAppId(), pushConfig.getXiaomiAppKey());
    }

    @Override
    public final void handle(Context context, String params) {
        // Null or empty values are ignored rather than passed on.
        if (TextUtils.isEmpty(params)) {
            return;
        }
        h.a(context, params);
    }
}
