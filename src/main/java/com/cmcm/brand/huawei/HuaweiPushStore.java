/*
 * Lazily created singleton over PushPreferences that holds the registration id under
 * hw_push_reg_id, read with an empty-string default.
 */
package com.cmcm.brand.huawei;

import android.content.Context;

import com.cmcm.sdk.push.PushPreferences;

public final class HuaweiPushStore extends PushPreferences {

	private static HuaweiPushStore instance;
	private static Object lock = new Object();

	private HuaweiPushStore(Context context) {
		super(context);
	}

	public static HuaweiPushStore getInstance(Context context) {
		if(instance == null) {
			synchronized(lock) {
				// A null context leaves instance unset, so getInstance returns null until it is
				// called with a real context.
				if(instance == null && context != null) {
					instance = new HuaweiPushStore(context);
				}
			}
		}
		return instance;
	}

	public final String getRegId() {
		return getString("hw_push_reg_id", "");
	}
}
