/*
 * One method: initialise push for a platform named by a string, such as "mipush".
 */
package com.cmcm.sdk.push.platform;

import android.content.Context;

/**
 * <p>初始化指定平台的推送</p>
 * */
public interface BrandPush {
	void init(Context context, String brand);
}
