/*
 * Installs two bundled asset files, kfmt.dat and kctrl.dat, into the app's files directory, which
 * it gets from StorageDirs. copyConfigFiles resolves that directory once and passes each asset to
 * copyAssetIfChanged. That method compares the MD5 digest of any existing file with the digest of
 * the asset. An unchanged file is left in place, and a missing, non-file or differing entry is
 * replaced by a fresh copy.
 */
package veltevia.cmflutterplugin.kinfoc;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import veltevia.cmflutterplugin.digest.Md5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Copies bundled config files into app storage when missing or changed. */
public final class ConfigFileInstaller {
    public static boolean assetsCopied = false;

    public static boolean copyConfigFiles(Context context) {
        if (context == null) {
            return false;
        }
        String filesDirPath = StorageDirs.getFilesDirPath(context);
        if (TextUtils.isEmpty(filesDirPath)) {
            return false;
        }
        // The two copies run as separate statements, so the second asset is still tried when the
        // first fails; the result is true only if both succeeded.
        boolean fmtCopied = copyAssetIfChanged(context, "kfmt.dat", filesDirPath + File.separatorChar + "kfmt.dat");
        boolean ctrlCopied = copyAssetIfChanged(context, "kctrl.dat", filesDirPath + File.separatorChar + "kctrl.dat");
        return fmtCopied && ctrlCopied;
    }

    private static boolean copyAssetIfChanged(Context context, String assetName, String destPath) {
        if (context == null) {
            return false;
        }
        FileOutputStream outputStream = null;
        InputStream copyStream = null;
        InputStream checkStream = null;
        try {
            AssetManager assets = context.getAssets();
            File file = new File(destPath);
            // A directory or other non-file entry at the destination is removed first so that the
            // FileOutputStream below can create a regular file at that path.
            if (file.exists()) {
                if (!file.isFile()) {
                    FileDeleter.deletePath(destPath);
                } else {
                    String fileMd5 = Md5Util.hashFile(file);
                    try {
                        checkStream = assets.open(assetName);
                    } catch (IOException ignored) {
                    }
                    // Matching digests mean the installed copy already equals the asset, so
                    // success is reported without rewriting anything.
                    if (fileMd5.equals(Md5Util.hashStream(checkStream))) {
                        return true;
                    }
                    file.delete();
                }
            }
            // The asset is opened a second time because the stream used for hashing has already
            // been read to its end.
            copyStream = assets.open(assetName);
            outputStream = new FileOutputStream(destPath);
            byte[] buffer = new byte[4096];
            int read = 0;
            while (true) {
                if (copyStream != null) {
                    read = copyStream.read(buffer);
                }
                // A read of zero or -1 ends the copy, and the output is flushed before the finally
                // block closes it.
                if (read <= 0) {
                    outputStream.flush();
                    break;
                }
                outputStream.write(buffer, 0, read);
            }
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignored) {
                }
            }
            if (copyStream != null) {
                try {
                    copyStream.close();
                } catch (IOException ignored) {
                }
            }
            if (checkStream != null) {
                try {
                    checkStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
