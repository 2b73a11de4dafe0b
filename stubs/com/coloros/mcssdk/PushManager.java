// Stand-in for OPPO's push client (not served here). Push is supported only where the OPPO push
// service package is installed; the registration request and aliases are kept for the host side.
package com.coloros.mcssdk;

import android.content.Context;
import android.content.pm.PackageManager;

import com.coloros.mcssdk.callback.PushCallback;

import java.util.List;

public final class PushManager {
    public static final String SERVICE_PACKAGE = "com.coloros.mcs";
    private static final PushManager INSTANCE = new PushManager();
    /** app key of the last registration request */
    public String appKey;
    public List<String> aliases;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public static boolean isSupportPush(Context context) {
        try {
            context.getPackageManager().getPackageInfo(SERVICE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Keeps appKey only; appSecret and callback go unused, whereas OPPO's client registers and
     * answers through the callback.
     */
    public void register(Context context, String appKey, String appSecret, PushCallback callback) {
        this.appKey = appKey;
    }

    public void setAliases(List<String> aliases) {
        this.aliases = aliases;
    }
}
