/*
 * Unpacks zip archives entry by entry into a folder, streaming each file through one 8 KB buffer
 * and refusing entries that resolve outside the folder.
 */
package com.zalreria.fpaas.common.utils;

import org.xutils.common.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipFileUtil {

    /** Unpacks a downloaded package into destDir; errors are logged. */
    public static void unzipResourceDir(String destDir, File zipFile) {
        // The boolean result is dropped, so a failed unpack shows only in the log.
        uncompress(destDir, zipFile.getPath());
    }

    /**
     * Unpacks the zip at zipPath into destDir. An entry whose path would leave destDir (zip slip)
     * stops the unpacking.
     */
    public static boolean uncompress(String destDir, String zipPath) {
        try (ZipInputStream zin = new ZipInputStream(new FileInputStream(zipPath))) {
            // Canonical paths resolve ".." and links, so the check below compares real locations.
            File dir = new File(destDir).getCanonicalFile();
            dir.mkdirs();
            byte[] buffer = new byte[8192];
            for (ZipEntry entry; (entry = zin.getNextEntry()) != null; ) {
                File out = new File(dir, entry.getName()).getCanonicalFile();
                // The separator keeps a sibling such as dest2 from passing as inside dest; files
                // written before a rejected entry stay on disk.
                if (!out.getPath().startsWith(dir.getPath() + File.separator)) {
                    throw new IOException("zip entry outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // A file entry may come before the entry of its folder, so its parent folder is
                // created here.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    for (int n; (n = zin.read(buffer)) > 0; ) {
                        os.write(buffer, 0, n);
                    }
                }
            }
            return true;
        } catch (IOException e) {
            LogUtil.e("uncompress " + zipPath + ": " + e);
            return false;
        }
    }
}
