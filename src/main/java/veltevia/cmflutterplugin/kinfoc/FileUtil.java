package veltevia.cmflutterplugin.kinfoc;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileLock;

public final class FileUtil {
    private Context context = null;

    public FileUtil(Context context) {
        this.context = context;
    }

    /**
     * Writes data to <cacheDir>/dirName/fileName. Returns false when there is no cache dir, another holder
     * has the lock, or the write throws. Opening the stream can still throw IOException.
     */
    public final boolean writeFile(String dirName, String fileName, byte[] data) throws IOException {
        String cacheDirPath = StorageDirs.getCacheDirPath(this.context);
        if (TextUtils.isEmpty(cacheDirPath)) {
            return false;
        }
        File file = new File(cacheDirPath + File.separatorChar + dirName, fileName);
        // Opened for appending, so the file is emptied only once the lock is held.
        FileOutputStream fileOutputStream = new FileOutputStream(file, true);
        boolean written = false;
        FileLock fileLock = null;
        try {
            // Only write when an exclusive lock on the file could be obtained
            fileLock = fileOutputStream.getChannel().tryLock();
            if (fileLock != null) {
                fileOutputStream.getChannel().truncate(0);
                fileOutputStream.write(data);
                written = true;
            }
        } catch (Throwable unused) {
            return false;
        } finally {
            if (fileLock != null) {
                // The lock is released before the stream is closed.
                fileLock.release();
            }
            fileOutputStream.close();
        }
        return written;
    }

    /**
     * Returns null for an empty file, because available is 0. Otherwise it returns the whole file.
     */
    public static byte[] readFile(File file) throws IOException {
        FileInputStream fileInputStream = new FileInputStream(file);
        try {
            int available = fileInputStream.available();
            // The cap only sizes the read buffer, and the loop still reads the whole file. For
            // example, 3000 bytes arrive as chunks of 1024, 1024 and 952.
            if (available > 1024) {
                available = 1024;
            }
            if (available <= 0) {
                return null;
            }
            byte[] buffer = new byte[available];
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            int read;
            while ((read = fileInputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, read);
            }
            return byteArrayOutputStream.toByteArray();
        } finally {
            fileInputStream.close();
        }
    }
}
