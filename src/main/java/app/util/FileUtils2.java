package app.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Zip packing and unpacking of theme, font and share packages.
 */
public class FileUtils2 {

    /**
     * Unpacks the archive into dir. Each entry's name is added to names when it is not null.
     * Entries that would land outside dir are skipped.
     */
    public static void extractZip(InputStream is, String dir, List<String> names) throws IOException {
        File root = new File(dir);
        root.mkdirs();
        String rootPath = root.getCanonicalPath() + File.separator;
        ZipInputStream zis = new ZipInputStream(is);
        try {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File out = new File(root, entry.getName());
                if (!out.getCanonicalPath().startsWith(rootPath)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                FileOutputStream fos = new FileOutputStream(out);
                try {
                    FileUtils.copy(zis, fos);
                } finally {
                    fos.close();
                }
                if (names != null) {
                    names.add(entry.getName());
                }
            }
        } finally {
            zis.close();
        }
    }

    /**
     * Unpacks the zip file into dir; false when it is missing or broken.
     */
    public static boolean unzipFiles(String zipPath, String dir, List<String> names) {
        try {
            extractZip(new FileInputStream(zipPath), dir, names);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Packs every file under dir into zipPath. With withDirName the entries keep dir's own name
     * as their first folder ("themeId/Theme.json"), the layout installTheme unpacks into the
     * theme root.
     */
    public static boolean zipFiles(String dir, String zipPath, boolean withDirName) {
        File root = new File(dir);
        if (!root.isDirectory()) {
            return false;
        }
        File zip = new File(zipPath);
        if (zip.getParentFile() != null) {
            zip.getParentFile().mkdirs();
        }
        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(new FileOutputStream(zip));
            addToZip(zos, root, withDirName ? root.getName() + "/" : "");
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            FileUtils.close(zos);
        }
    }

    public static void addToZip(ZipOutputStream zos, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                addToZip(zos, f, prefix + f.getName() + "/");
            } else {
                zos.putNextEntry(new ZipEntry(prefix + f.getName()));
                FileInputStream in = new FileInputStream(f);
                try {
                    FileUtils.copy(in, zos);
                } finally {
                    in.close();
                }
                zos.closeEntry();
            }
        }
    }
}
