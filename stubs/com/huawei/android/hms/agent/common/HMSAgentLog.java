// Stand-in for Huawei's HMS agent log hook (not served here).
package com.huawei.android.hms.agent.common;

/**
 * Only stores the log callback; nothing here calls it.
 */
public final class HMSAgentLog {
    static IHMSAgentLogCallback callback;

    public interface IHMSAgentLogCallback {
        void logD(String tag, String msg);

        void logV(String tag, String msg);

        void logI(String tag, String msg);

        void logW(String tag, String msg);

        void logE(String tag, String msg);
    }

    public static void setHMSAgentLogCallback(IHMSAgentLogCallback logCallback) {
        callback = logCallback;
    }
}
