/*
 * Copies files and streams and empties directories. copyFile opens both streams, hands them to
 * copy, and always releases them through close, whether the copy succeeds or fails. clearDirectory
 * recurses into each subfolder before deleting it.
 */
package app.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Creates the destination's folder. Returns false when the source is missing or a write
     * fails.
     */
    public static boolean copyFile(String src, String dst) {
        File from = new File(src);
        if (!from.isFile()) {
            return false;
        }
        File to = new File(dst);
        // getParentFile is null for a bare name such as "out.txt", which then goes into the
        // working directory with no folder to create.
        if (to.getParentFile() != null) {
            to.getParentFile().mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            copy(in, out);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            // Both streams are closed in finally so a failed copy still frees them, and close
            // skips either one left null because its open threw.
            close(in);
            close(out);
        }
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // The loop stops at the end of the stream, where read returns -1.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }

    public static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Deletes everything inside dir and keeps dir itself.
     */
    public static void clearDirectory(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                // A folder has to be emptied first, because File.delete removes only empty
                // folders.
                clearDirectory(f);
            }
            f.delete();
        }
    }
}
