package com.norvotro.resdownload;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.danikula.videocache.ProxyCacheUtils;
import com.norvotro.core.utils.IOUtils;

import java.io.Closeable;

/**
 * Small helpers of the download layer.
 */
public class AgDownloadUtils {

    private AgDownloadUtils() {
    }

    /**
     * The url without its query: everything from the first '?' is dropped, so urls that differ
     * only in their (signed, expiring) query share one cache entry.
     */
    public static String realUrl(String url) {
        int query = url.indexOf('?');
        return query >= 0 ? url.substring(0, query) : url;
    }

    public static String computeMD5(String string) {
        return ProxyCacheUtils.computeMD5(string);
    }

    /**
     * The MIME type that the url's file extension suggests, or null when it has none known.
     */
    static String getSupposablyMime(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(realUrl(url));
        return TextUtils.isEmpty(extension) ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    static void close(Closeable closeable) {
        IOUtils.closeSilently(closeable);
    }
}
