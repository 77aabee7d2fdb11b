/*
 * Turns a URL into a cache file name by passing it through DownloadUtils.realUrl, hashing the
 * result with MD5 and appending the .data extension. Equal realUrl results therefore give equal
 * names.
 */
package com.norvotro.resdownloadv3.cache;

import com.norvotro.resdownloadv3.FileNameGenerator;
import com.norvotro.resdownloadv3.utils.DownloadUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SimpleFileNameGenerator implements FileNameGenerator {

    private static final String EXTENSION_NAME = ".data";

    @Override
    public String generate(String url) {
        return computeMD5(DownloadUtils.realUrl(url)) + EXTENSION_NAME;
    }

    /**
     * The checked NoSuchAlgorithmException is rethrown as an unchecked IllegalStateException, so
     * generate declares no exception.
     */
    static String computeMD5(String url) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] bytes = messageDigest.digest(url.getBytes());
            return bytesToHexString(bytes);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String bytesToHexString(byte[] bytes) {
        StringBuffer md5str = new StringBuffer();
        //把数组每一字节换成16进制连成md5字符串
        for (int i = 0; i < bytes.length; i++) {
            // %02x pads each byte to two lowercase hex digits, so the 16 digest bytes give 32
            // characters and 0x0a becomes 0a rather than a.
            md5str.append(String.format("%02x", bytes[i]));
        }
        return md5str.toString();
    }
}
