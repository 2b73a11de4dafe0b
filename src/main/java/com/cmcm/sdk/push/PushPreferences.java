/*
 * Singleton key-value store for push settings with two backends, chosen once per instance: the
 * ConfigStore provider when useHostProvider is true, or a private SharedPreferences file
 * otherwise. Every getter and setter first rejects an empty key, then routes to the chosen backend
 * with a fixed default, so callers see the same results either way. getInstance builds the one
 * instance lazily.
 */
package com.cmcm.sdk.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.cmcm.sdk.push.api.CMPushSDK;
import com.cmcm.sdk.utils.ConfigStore;
import com.cmcm.sdk.utils.EditorCompat;

/**
 * 推送相关的参数配置类
 */
public class PushPreferences {
    private static PushPreferences		instance;
    /**
     * Class-wide lock for the double-checked creation in getInstance.
     */
    private static Object lock = new Object();
    /**
     * This is read once, when the instance is built. Later changes to CMPushSDK.useHostProvider do
     * not switch the backend of the existing singleton.
     */
    boolean useHostProvider = CMPushSDK.useHostProvider;

    /**
     * Null in provider mode; only the non-provider branches read it.
     */
    private SharedPreferences prefs = null;

    /**
     * In provider mode, values go through ConfigStore at a URI built from the PUSH_SDK_HOST_APP_ID
     * meta-data. That URI is built only once per process because providerUri is static, and prefs
     * stays null in this mode. Otherwise a private file named package + "PushConfig_Pref" is used,
     * e.g. "com.example.appPushConfig_Pref".
     */
    public PushPreferences(Context context) {
        if (useHostProvider) {
            // ConfigStore.context is static, so each construction in provider mode overwrites it
            // with its own context.
            ConfigStore.context = context;
            if (ConfigStore.providerUri == null) {
                try {
                    ApplicationInfo info = ConfigStore.context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    final String id = info.metaData.getString("PUSH_SDK_HOST_APP_ID");
                    ConfigStore.providerUri = "content://" +id + ".push.sdk.provider";
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        } else {
            String prefStr = context.getPackageName() + "PushConfig_Pref";
            prefs = context.getSharedPreferences(prefStr, Context.MODE_PRIVATE);
        }
    }

    /**
     * 获取配置对象
     *
     * @param context 上下文
     * @return 配置对象
     */
    public static PushPreferences getInstance(Context context) {
        // Returns null if the first call passes a null context. A later call with a context still
        // creates the instance.
        if (instance == null) {
            synchronized (lock) {
                // Checked again inside the lock so a thread that waited does not build a second
                // instance.
                if (instance == null && context != null) {
                    instance = new PushPreferences(context);
                }
            }
        }
        return instance;
    }

    public final void putString(String key, String value) {
        // Empty keys and null values are dropped silently.
        if (!TextUtils.isEmpty(key) && value != null) {
            if (useHostProvider) {
                // Provider mode hands the pair to ConfigStore, which the constructor pointed at
                // providerUri.
                ConfigStore.putString(key, value);
            } else {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(key, value);
                EditorCompat.apply(editor);
            }
        }
    }

    public final String getString(String key, String defaultValue) {
        // An empty key returns null, not defaultValue.
        if (TextUtils.isEmpty(key)) {
            return null;
        } else if (useHostProvider) {
            return ConfigStore.getString(key, defaultValue);
        } else {
            return prefs.getString(key, defaultValue);
        }
    }

    public final void putLong(String key, long value) {
        // Unlike putString there is no value check, since a long cannot be null; only the key is
        // tested.
        if (TextUtils.isEmpty(key)) {
            return;
        } else if (useHostProvider) {
            ConfigStore.putLong(key, value);
        } else {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(key, value);
            EditorCompat.apply(editor);
        }
    }

    public final long getLong(String key) {
        // Empty and unset keys both read as 0.
        if (TextUtils.isEmpty(key)) {
            return 0L;
        } else if (useHostProvider) {
            return ConfigStore.getLong(key, 0L);
        } else {
            return prefs.getLong(key, 0L);
        }
    }

    public final void putBoolean(String key, boolean value) {
        if (TextUtils.isEmpty(key)) {
            return;
        } else if (useHostProvider) {
            ConfigStore.putBoolean(key, value);
        } else {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(key, value);
            EditorCompat.apply(editor);
        }
    }

    public final boolean getBoolean(String key) {
        // Empty and unset keys read as true, so false has to be stored explicitly.
        if (TextUtils.isEmpty(key)) {
            return true;
        } else if (useHostProvider) {
            return ConfigStore.getBoolean(key, true);
        } else {
            return prefs.getBoolean(key, true);
        }
    }
}
