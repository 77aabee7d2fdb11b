/*
 * Builds a local file name for a download URL: it cuts off the query string, takes the MD5 of the
 * rest, and appends the trailing extension when that is at most four characters. BackupActivity
 * uses it both to check for and to write backup files, so a URL always maps to the same name.
 */
package com.norvotro.alligator.ui.backup;

import android.text.TextUtils;

import com.danikula.videocache.ProxyCacheUtils;
import com.danikula.videocache.file.FileNameGenerator;

public class SimpleFileNameGenerator implements FileNameGenerator {
    private static final int    MAX_EXTENSION_LENGTH = 4;

    @Override public String generate(String url) {
        String baseUrl = realUrl(url);
        String extension = getExtension(baseUrl);
        String name = ProxyCacheUtils.computeMD5(baseUrl);
        return !TextUtils.isEmpty(extension) ? name + "." + extension : name;
    }

    private String getExtension(String url) {
        String extension;
        int dotIndex = url.lastIndexOf('.');
        int slashIndex = url.lastIndexOf('/');
        // Keeps the text after the last dot only when that dot comes after the last slash and at
        // most 4 characters follow it. For example, "a/b.jpeg" has 8 characters with the dot at 3,
        // and 3+2+4 is greater than 8, so the extension is "jpeg".
        extension = (dotIndex != -1) && (dotIndex > slashIndex)
                && (dotIndex + 2 + MAX_EXTENSION_LENGTH > url.length())
                ? url.substring(dotIndex + 1, url.length()) : "";
        return extension;
    }

    private static String realUrl(String url){
        String[] split = url.split("\\?");
        if(split.length>1){
            return split[0];
        }else{
            return url;
        }
    }
}
