// Replacement for com.danikula.videocache.SourceInfo of AndroidVideoCache (not served): a url's
// length (Integer.MIN_VALUE while unknown) and MIME type.
package com.danikula.videocache;

public class SourceInfo {
    public final String url;
    public final long length;
    public final String mime;

    public SourceInfo(String url, long length, String mime) {
        this.url = url;
        this.length = length;
        this.mime = mime;
    }
}
