package veltevia.cmflutterplugin.kinfoc;

import android.content.Context;
import android.text.TextUtils;

import veltevia.cmflutterplugin.CmFlutterPlugin;

import java.io.File;

/**
 * Reads kctrl.dat as an INI file to choose the report server. ready is false when the store could
 * not be set up.
 */
public final class ControlConfig {
    private final String fileName = "kctrl.dat";
    public final int priority = 2;
    boolean ready = false;
    IniConfig store;

    /**
     * An empty dir falls back to the app files directory. If that is unavailable too, ready stays
     * false.
     */
    public ControlConfig(Context context, String dir) {
        try {
            if (TextUtils.isEmpty(dir)) {
                String filesDirPath = StorageDirs.getFilesDirPath(context);
                if (TextUtils.isEmpty(filesDirPath)) {
                    return;
                }
                this.store = new IniConfig(filesDirPath + File.separatorChar + this.fileName);
            } else {
                this.store = new IniConfig(dir + File.separatorChar + this.fileName);
            }
            this.ready = true;
        } catch (Exception unused) {
            this.ready = false;
        }
    }

    /**
     * The section's "priority" key (default 2) selects key server<n> in [common]. For example,
     * priority 3 reads server3. The default server URL is used when the config is not ready or the
     * key is absent.
     */
    public final String getServer(String section) {
        int serverIndex;
        if (this.ready) {
            serverIndex = this.store.getInt(section, "priority", this.priority);
        } else {
            serverIndex = this.priority;
        }
        if (this.ready) {
            String key = "server" + serverIndex;
            return this.store.getString("common", key, CmFlutterPlugin.appConfig.getInfocServerUrl());
        }
        return CmFlutterPlugin.appConfig.getInfocServerUrl();
    }
}
