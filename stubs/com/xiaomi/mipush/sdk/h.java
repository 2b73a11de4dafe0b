// Stand-in for the Xiaomi push client (not served here; no Xiaomi service on this machine). It
// keeps the registration request and the topics asked for, for the host side to read; the
// "register" result comes back through the app's PushMessageReceiver.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class h {
    /** app id and app key of the last registration request */
    public static String[] registration;
    public static final List<String> topics = new ArrayList<>();

    public static void a(Context context, String appId, String appKey) {
        registration = new String[]{appId, appKey};
        if (g.logger != null) {
            g.logger.a("register " + appId);
        }
    }

    public static void a(Context context, String topic) {
        topics.add(topic);
    }
}
