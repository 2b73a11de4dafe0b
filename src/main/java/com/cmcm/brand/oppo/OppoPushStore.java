/*
 * Lazily created singleton over PushPreferences that holds the registration id under
 * oppo_push_reg_id, with "" when unset.
 */
package com.cmcm.brand.oppo;

import android.content.Context;

import com.cmcm.sdk.push.PushPreferences;

public final class OppoPushStore extends PushPreferences {

    private static OppoPushStore instance;
    private static Object lock = new Object();

    private OppoPushStore(Context context) {
        super(context);
    }

    public static OppoPushStore getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                // The second check under lock makes concurrent first calls share one instance. A
                // null context creates nothing, and the call returns null.
                if (instance == null && context != null) {
                    instance = new OppoPushStore(context);
                }
            }
        }
        return instance;
    }

    public final String getRegId() {
        return getString("oppo_push_reg_id", "");
    }
}
