package com.norvotro.resdownloadv3.utils;

import com.norvotro.resdownload.AgDownloadUtils;

/**
 * Url helpers of the download layer.
 */
public class DownloadUtils {

    private DownloadUtils() {
    }

    /**
     * The url without its query, the key that downloads of one file share.
     */
    public static String realUrl(String url) {
        return AgDownloadUtils.realUrl(url);
    }
}
