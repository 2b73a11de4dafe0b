/*
 * Holds MiPush registration data in one shared PushPreferences store and reads the current reg id
 * from the "mi_push_reg_id" key.
 */
package com.cmcm.brand.xiaomi;

import android.content.Context;

import com.cmcm.sdk.push.PushPreferences;

public final class MiPushStore extends PushPreferences {

    private static MiPushStore sInstance = null;
    private static Object sLock = new Object();

    private MiPushStore(Context context) {
        super(context);
    }

    /**
     * Uses lazy double-checked creation. Before any instance exists, a null context returns null
     * and creates nothing.
     */
    public static MiPushStore getInstance(Context context) {
        if (sInstance == null) {
            synchronized (sLock) {
                if (sInstance == null && context != null) {
                    sInstance = new MiPushStore(context);
                }
            }
        }
        return sInstance;
    }

    public final String getRegId() {
        return getString("mi_push_reg_id", "");
    }
}
