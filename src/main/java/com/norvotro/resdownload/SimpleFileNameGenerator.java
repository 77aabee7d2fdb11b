/*
 * Names a cache file by the MD5 of the normalized URL plus ".data", so URLs that normalize alike
 * share one file.
 */
package com.norvotro.resdownload;

import com.danikula.videocache.file.FileNameGenerator;

public class SimpleFileNameGenerator implements FileNameGenerator {
    private static final String EXTENSION_NAME = ".data";

    @Override
    public String generate(String url) {
        return AgDownloadUtils.computeMD5(AgDownloadUtils.realUrl(url)) + EXTENSION_NAME;
    }
}
