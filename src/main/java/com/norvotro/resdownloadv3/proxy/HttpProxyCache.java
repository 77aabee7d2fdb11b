package com.norvotro.resdownloadv3.proxy;

import com.norvotro.resdownloadv3.Cache;
import com.norvotro.resdownloadv3.Status;
import com.norvotro.resdownloadv3.exception.AgDownloadException;
import com.norvotro.resdownloadv3.net.DownloadRequest;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Serves the readers of one url from its download's cache as the download fills it. The download
 * calls {@link #notifyAvailable()} after each chunk it stores.
 */
public class HttpProxyCache {
    private static final int BUFFER_SIZE = 8 * 1024;

    private final DownloadRequest request;

    HttpProxyCache(DownloadRequest request) {
        this.request = request;
        request.setProxy(this);
    }

    public synchronized void notifyAvailable() {
        notifyAll();
    }

    /**
     * Writes the response for a reader that asked from offset, then the bytes to the end.
     */
    void serve(OutputStream out, long offset) throws IOException, AgDownloadException {
        SourceInfo info = request.getSourceInfo();
        Cache cache = request.getCache();
        StringBuilder headers = new StringBuilder(offset > 0 ? "HTTP/1.1 206 Partial Content\r\n" : "HTTP/1.1 200 OK\r\n")
                .append("Accept-Ranges: bytes\r\n")
                .append("Content-Type: ").append(info.mime).append("\r\n")
                .append("Content-Length: ").append(Math.max(0, info.length - offset)).append("\r\n");
        if (offset > 0) {
            headers.append("Content-Range: bytes ").append(offset).append('-').append(info.length - 1)
                    .append('/').append(info.length).append("\r\n");
        }
        out.write(headers.append("\r\n").toString().getBytes(StandardCharsets.US_ASCII));
        byte[] buffer = new byte[BUFFER_SIZE];
        long position = offset;
        while (position < info.length) {
            long available = waitFor(cache, position);
            if (available <= position) {
                return;
            }
            int read = cache.read(buffer, position, (int) Math.min(buffer.length, available - position));
            out.write(buffer, 0, read);
            position += read;
        }
        out.flush();
    }

    /**
     * Waits until the cache holds more than position bytes or the download has ended.
     */
    private synchronized long waitFor(Cache cache, long position) throws AgDownloadException, IOException {
        long available = cache.available();
        while (available <= position && !ended()) {
            try {
                wait(1000);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            available = cache.available();
        }
        return available;
    }

    private boolean ended() {
        Status status = request.status;
        return status == Status.SUCCESS || status == Status.FAIL || status == Status.CANCEL;
    }
}
