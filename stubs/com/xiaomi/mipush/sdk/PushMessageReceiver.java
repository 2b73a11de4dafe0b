// Stand-in for the Xiaomi push SDK's PushMessageReceiver (not served here). No Xiaomi service
// sends to it on this machine; the host side calls its callbacks: a(Context, MiPushCommandMessage)
// for a command result, a for a clicked notification, b for a pass-through message and c for an
// arrived notification.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    /**
     * Dispatches nothing; the Xiaomi SDK's receiver routes each incoming intent to its callbacks.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public void a(Context context, MiPushCommandMessage message) {
    }

    public void a(Context context, MiPushMessage message) {
    }

    public void b(Context context, MiPushMessage message) {
    }

    public void c(Context context, MiPushMessage message) {
    }
}
