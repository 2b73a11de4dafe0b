/*
 * Starts push registration through the HMS agent. init first copies the cached id from
 * HuaweiPushStore into regId. It then requests a token asynchronously. When the handler fires, the
 * status and token are packed into a "register" command that CommandSender delivers. handle
 * ignores its input.
 */
package com.cmcm.brand.huawei;

import android.content.Context;

import com.cmcm.sdk.push.PushTask;
import com.cmcm.sdk.push.api.CMPushCommandMessage;
import com.cmcm.sdk.utils.CommandSender;
import com.cmcm.sdk.utils.LogUtils;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.huawei.hms.support.api.push.TokenResult;

import java.util.ArrayList;

public final class HuaweiPushProvider extends PushTask {

	@Override
	public final void init(final Context context){
		HuaweiPushStore huaweiStore = HuaweiPushStore.getInstance(context);
		if (huaweiStore != null) {
			// regId takes the cached id first; the fresh token only reaches the command sent from
			// the callback.
			regId = huaweiStore.getRegId();
		}
		HMSAgent.Push.getToken(new GetTokenHandler() {

			@Override
			public final void onResult(int rtnCode, TokenResult tokenResult) {
				CMPushCommandMessage msg = new CMPushCommandMessage();
				msg.setCommand("register");
				msg.setPlatForm("huawei");
				// Each part of the result is copied only when present, so a null result still
				// sends a bare register command with no code, reason or arguments.
				if (tokenResult != null) {
					if (tokenResult.getStatus() != null) {
						msg.setResultCode(tokenResult.getStatus().getStatusCode());
						msg.setReason(tokenResult.getStatus().getStatusMessage());
					}
					if (tokenResult.getTokenRes() != null) {
						ArrayList<String> os = new ArrayList<String>();
						os.add(tokenResult.getTokenRes().getToken());
						msg.setCommandArguments(os);
					}
				}
				LogUtils.log("华为打开push  \n+rtnCode" + rtnCode);
				CommandSender.send(context, msg);
			}

		});
	}

	@Override
	public final void handle(Context context, String content) {
		// nothing
	}
}
