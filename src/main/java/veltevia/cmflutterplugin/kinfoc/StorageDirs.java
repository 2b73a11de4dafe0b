/*
 * Resolves the app's files and cache directories as absolute paths and returns null when neither
 * can be obtained. Each lookup first makes sure the matching subdirectory exists under the
 * application's data directory. It then asks the Context, retrying briefly when the Context
 * returns null.
 */
package veltevia.cmflutterplugin.kinfoc;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.File;

/** Resolves private app directories for config files and cached reports. */
public final class StorageDirs {
    public static String getFilesDirPath(Context context) {
        File filesDir = getFilesDir(context);
        if (filesDir != null) {
            return filesDir.getAbsolutePath();
        }
        return null;
    }

    public static String getCacheDirPath(Context context) {
        File cacheDir = getCacheDir(context);
        if (cacheDir != null) {
            return cacheDir.getAbsolutePath();
        }
        return null;
    }

    /**
     * A plain file with the directory's name is deleted so that mkdirs can create the directory;
     * nothing happens without a context, application info or data directory.
     */
    private static void ensureDataSubdir(Context context, String subdirName) {
        ApplicationInfo applicationInfo;
        if (context == null || (applicationInfo = context.getApplicationInfo()) == null || TextUtils.isEmpty(applicationInfo.dataDir)) {
            return;
        }
        File file = new File(applicationInfo.dataDir + "/" + subdirName);
        if (file.isFile()) {
            file.delete();
        }
        file.mkdirs();
    }

    private static File getFilesDir(Context context) {
        ensureDataSubdir(context, "files");
        File filesDir = null;
        if (context != null) {
            // Three attempts are made with a 10 ms sleep after each failure, so about 30 ms pass
            // before null is returned.
            for (int i = 0; i < 3; i++) {
                filesDir = context.getFilesDir();
                if (filesDir != null) {
                    return filesDir;
                }
                SystemClock.sleep(10L);
            }
        }
        return filesDir;
    }

    private static File getCacheDir(Context context) {
        ensureDataSubdir(context, "cache");
        File cacheDir = null;
        if (context != null) {
            // Same three-attempt retry as getFilesDir, applied to the cache directory.
            for (int i = 0; i < 3; i++) {
                cacheDir = context.getCacheDir();
                if (cacheDir != null) {
                    return cacheDir;
                }
                SystemClock.sleep(10L);
            }
        }
        return cacheDir;
    }
}
