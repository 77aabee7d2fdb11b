package com.norvotro.alligator.utils;

import com.norvotro.core.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks zip archives.
 */
public class ZipUtils {

    /**
     * Extracts every entry of the archive at zipFileString into the folder outPathString, keeping
     * the entries' folders (e.g. "pet/Pet1.png" becomes outPathString/pet/Pet1.png). Existing files
     * are overwritten. Any read or write failure is thrown to the caller.
     */
    public static void UnZipFolder(String zipFileString, String outPathString) throws Exception {
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFileString))) {
            byte[] buffer = new byte[8192];
            String root = new File(outPathString).getCanonicalPath();
            String rootPrefix = root.endsWith(File.separator) ? root : root + File.separator;
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File target = new File(outPathString, entry.getName());
                String targetPath = target.getCanonicalPath();
                if (!targetPath.equals(root) && !targetPath.startsWith(rootPrefix)) {
                    throw new IOException("Zip entry is outside the output folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                try (OutputStream out = FileUtils.getEmptyFileOutputStream(target)) {
                    copy(zip, out, buffer);
                }
            }
        }
    }

    private static void copy(InputStream in, OutputStream out, byte[] buffer) throws IOException {
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
