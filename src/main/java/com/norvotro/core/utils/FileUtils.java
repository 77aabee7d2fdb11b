package com.norvotro.core.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

/**
 * File helpers. The delete methods remove folders with everything in them and report nothing.
 */
public class FileUtils {

    /**
     * Reads the whole stream as text and closes it. A read failure is printed and gives null; only
     * an unknown charset is thrown.
     */
    public static String readString(InputStream inputStream, String charset) throws UnsupportedEncodingException {
        Reader reader = new InputStreamReader(inputStream, charset);
        try {
            StringBuilder builder = new StringBuilder();
            char[] buffer = new char[4096];
            int count;
            while ((count = reader.read(buffer)) != -1) {
                builder.append(buffer, 0, count);
            }
            return builder.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            IOUtils.closeSilently(reader);
        }
    }

    public static void mkdirs(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Creates the file, and its folders, if it does not exist yet. A failure is printed.
     */
    public static void createNewFile(File file) {
        try {
            File parent = file.getParentFile();
            if (parent != null) {
                mkdirs(parent);
            }
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the file for writing from its start, creating its folders first.
     */
    public static FileOutputStream getEmptyFileOutputStream(File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null) {
            mkdirs(parent);
        }
        return new FileOutputStream(file);
    }

    public static FileOutputStream getEmptyFileOutputStream(String path) throws IOException {
        return getEmptyFileOutputStream(new File(path));
    }

    /**
     * Null for a null or missing file.
     */
    public static FileInputStream getFileInputStream(File file) throws FileNotFoundException {
        if (file == null || !file.isFile()) {
            return null;
        }
        return new FileInputStream(file);
    }

    /**
     * Copies everything from in to out and closes both.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            out.flush();
        } finally {
            IOUtils.closeSilently(in);
            IOUtils.closeSilently(out);
        }
    }

    /**
     * Replaces dest with a copy of src, creating dest's folders.
     */
    public static void copy(File src, File dest) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out;
        try {
            out = getEmptyFileOutputStream(dest);
        } catch (IOException e) {
            IOUtils.closeSilently(in);
            throw e;
        }
        copy(in, out);
    }

    public static void copy(String src, String dest) throws IOException {
        copy(new File(src), new File(dest));
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void delete(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    public static void delete(String path) {
        if (path != null) {
            delete(new File(path));
        }
    }

    public static void deleteAllFiles(File file) {
        delete(file);
    }

    public static void deleteFiles(File file) {
        delete(file);
    }
}
