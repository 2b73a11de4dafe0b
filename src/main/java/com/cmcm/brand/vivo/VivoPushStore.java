/*
 * Lazily created singleton over PushPreferences that reads the registration id from
 * vivo_push_reg_id, returning "" when unset.
 */
package com.cmcm.brand.vivo;

import android.content.Context;

import com.cmcm.sdk.push.PushPreferences;

public final class VivoPushStore extends PushPreferences {

	private static VivoPushStore instance;
	private static Object lock = new Object();

	private VivoPushStore(Context context) {
		super(context);
	}

	public static VivoPushStore getInstance(Context context) {
		if(instance == null) {
			synchronized(lock) {
				// A null context before the first creation leaves instance null, so callers
				// receive null.
				if(instance == null && context != null) {
					instance = new VivoPushStore(context);
				}
			}
		}
		return instance;
	}

	public final String getRegId() {
		return getString("vivo_push_reg_id", "");
	}
}
