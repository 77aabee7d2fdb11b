package com.norvotro.alligator.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lower-case hex: of a string's UTF-8 bytes, or of a file's contents.
 */
public class AppMD5Util {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * 32 lower-case hex characters for the UTF-8 bytes of s, e.g. "" gives
     * "d41d8cd98f00b204e9800998ecf8427e".
     */
    public static String getMD5(String s) {
        MessageDigest digest = newDigest();
        return toHex(digest.digest(s.getBytes(Charset.forName("UTF-8"))));
    }

    /**
     * Same digest as getMD5.
     */
    public static String MD5(String s) {
        return getMD5(s);
    }

    /**
     * Digest of the file's contents, or null when it cannot be read (missing file, a directory).
     */
    public static String getFileMD5(File file) {
        MessageDigest digest = newDigest();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
        } catch (IOException e) {
            return null;
        }
        return toHex(digest.digest());
    }

    private static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Every Java and Android runtime ships MD5.
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[i * 2] = HEX[(bytes[i] >> 4) & 0xF];
            out[i * 2 + 1] = HEX[bytes[i] & 0xF];
        }
        return new String(out);
    }
}
