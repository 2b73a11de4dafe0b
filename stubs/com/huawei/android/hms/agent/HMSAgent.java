// Stand-in for Huawei's HMS agent (not served here). No HMS Core runs on this machine, so
// getToken answers a failure code and no token.
package com.huawei.android.hms.agent;

import android.app.Application;

import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.huawei.hms.support.api.push.TokenResult;

public final class HMSAgent {
    /** the code getToken answers while HMS Core is missing */
    public static final int NO_HMS_CORE = -1005;

    public static boolean init(Application application) {
        return application != null;
    }

    public static final class Push {
        /**
         * Always fails with no token, where HMSAgent would ask HMS Core for one.
         */
        public static void getToken(GetTokenHandler handler) {
            handler.onResult(NO_HMS_CORE, new TokenResult(NO_HMS_CORE, "HMS Core is not installed", null));
        }
    }
}
