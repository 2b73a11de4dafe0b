// Stand-in for vivo's push client (not served here). Push is supported only where the vivo push
// service package is installed; there the host side plays the service by giving the reg id it
// assigned (setRegId). turnOnPush answers 0 where supported, 101 elsewhere.
package com.vivo.push;

import android.content.Context;
import android.content.pm.PackageManager;

public final class PushClient {
    public static final String SERVICE_PACKAGE = "com.vivo.pushservice";
    private static PushClient instance;
    private final Context context;
    private String regId;
    public String alias;

    private PushClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushClient(context);
        }
        return instance;
    }

    public boolean isSupport() {
        try {
            context.getPackageManager().getPackageInfo(SERVICE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void setRegId(String regId) {
        this.regId = regId;
    }

    public void turnOnPush(IPushActionListener listener) {
        listener.onStateChanged(isSupport() ? 0 : 101);
    }

    public String getRegId() {
        return isSupport() ? regId : null;
    }

    public void bindAlias(String alias, IPushActionListener listener) {
        this.alias = alias;
        if (listener != null) {
            listener.onStateChanged(isSupport() ? 0 : 101);
        }
    }
}
