// Stand-in for the Xiaomi push SDK's logger registry (not served here).
package com.xiaomi.mipush.sdk;

import android.content.Context;

public final class g {
    static com.xiaomi.a.a.a.a logger;

    public static void a(Context context, com.xiaomi.a.a.a.a newLogger) {
        logger = newLogger;
    }
}
