/*
 * Deletes a file or a whole directory tree. deletePath first empties a directory through
 * deleteContents, then deletes the path itself. deleteContents deletes plain files and recurses
 * into subdirectories through deletePath. The first exception is printed and ends the deletion at
 * that point.
 */
package veltevia.cmflutterplugin.kinfoc;

import java.io.File;

public final class FileDeleter {
    public static void deletePath(String path) {
        try {
            deleteContents(path);
            new File(path).delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false for a missing path or a plain file, which leaves deletePath to delete it.
     * Otherwise it returns true only when a subdirectory was found.
     */
    private static boolean deleteContents(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        if (!file.isDirectory()) {
            return false;
        }
        String[] list = file.list();
        boolean foundDir = false;
        for (int i = 0; i < list.length; i++) {
            // Avoids a doubled separator when path already ends with one.
            File child = path.endsWith(File.separator) ? new File(path + list[i]) : new File(path + File.separator + list[i]);
            if (child.isFile()) {
                child.delete();
            }
            if (child.isDirectory()) {
                deleteContents(path + File.separatorChar + list[i]);
                deletePath(path + File.separatorChar + list[i]);
                foundDir = true;
            }
        }
        return foundDir;
    }
}
