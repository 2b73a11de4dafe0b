/*
 * Starts one brand's push channel for BrandPush callers. It initializes the PushManager brand
 * instance, requires its PushConfig to be loaded, starts the brand's own client, and records the
 * brand in PushState.seenIds. Any exception, including a failed config check, ends the call
 * silently, and seenIds then lacks the brand.
 */
package com.cmcm.sdk.push.platform;

import android.content.Context;

import com.cmcm.sdk.push.PushManager;
import com.cmcm.sdk.push.bean.PushConfig;
import com.cmcm.sdk.push.bean.PushState;

/**
 * <p>初始化指定平台的推送，并校验 assets 中的 cmpush_config 配置文件</p>
 * */
public final class PushConfigInitializer implements BrandPush{

	private boolean mInitialized = false;

	@Override
	public final void init(Context context, String brand) {
		try {
			if(context != null) {
				PushManager.getBrandInstance(brand).init(context);

				PushConfig config = PushConfig.getInstance(PushManager.getBrandInstance(brand).context);
				if (config == null || !config.loaded) {
					throw new RuntimeException("init assets cmpush_config file error !");
				}

				PushManager.getBrandInstance(brand).brand.init(PushManager.getBrandInstance(brand).context);
				PushState.getInstance().seenIds.add(brand);
			}
		} catch (Exception e) {
		}
	}
}
