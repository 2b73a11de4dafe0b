package veltevia.cmflutterplugin.kinfoc;

import java.io.File;

public final class FileDeleter {
    /**
     * Removes a directory tree or a single file. Exceptions are printed, not thrown.
     */
    public static void deletePath(String str) {
        try {
            deleteContents(str);
            new File(str.toString()).delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when at least one subdirectory was found. A missing path or a plain file
     * gives false.
     */
    private static boolean deleteContents(String str) {
        File file = new File(str);
        if (!file.exists()) {
            return false;
        }
        if (!file.isDirectory()) {
            return false;
        }
        String[] list = file.list();
        boolean z = false;
        for (int i = 0; i < list.length; i++) {
            // Avoids a doubled separator when str already ends with one.
            File file2 = str.endsWith(File.separator) ? new File(str + list[i]) : new File(str + File.separator + list[i]);
            if (file2.isFile()) {
                file2.delete();
            }
            if (file2.isDirectory()) {
                // Empties the subdirectory first so that deletePath can remove it.
                deleteContents(str + File.separatorChar + list[i]);
                deletePath(str + File.separatorChar + list[i]);
                z = true;
            }
        }
        return z;
    }
}
