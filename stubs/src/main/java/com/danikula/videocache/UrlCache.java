// Part of the replacement for AndroidVideoCache (see HttpProxyCacheServer): the cache of one url.
// One fetcher thread appends the url's bytes to "<name>.download" while at least one reader is
// connected, resuming where the file ends; when the file holds the whole length it becomes
// "<name>". Readers are served from the file as it grows.
package com.danikula.videocache;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves one url to local readers from a file that a single background fetch fills. Each reader
 * counts itself in, starts the fetch if none is running, and waits on this object's monitor until
 * the length is known, the file is complete or the fetch failed; notifyAll wakes it, or else a
 * one-second timeout. The fetch resumes with a Range request from the partial file's size and sets
 * length and mime under the lock. It then writes 8 KiB chunks, waking readers after each and
 * stopping once no reader is left. Readers stream from the file, waiting at its tail, and get a
 * 502 when no length was learned. When the partial file reaches length it is renamed to the
 * complete name. Listeners get each changed percentage on the main thread: 3 MB cached of 12 MB
 * gives 25.
 */
class UrlCache {
    private static final int BUFFER_SIZE = 8 * 1024;
    private static final int TIMEOUT_MS = 10 * 1000;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final HttpProxyCacheServer server;
    private final String url;
    private final File complete;
    private final File partial;
    private final List<CacheListener> listeners = new CopyOnWriteArrayList<>();
    /** -1 while unknown. */
    private long length = -1;
    private String mime = "application/octet-stream";
    private int readers;
    private boolean fetching;
    private boolean failed;
    private int percents = -1;

    UrlCache(HttpProxyCacheServer server, String url, File complete) {
        this.server = server;
        this.url = url;
        this.complete = complete;
        this.partial = new File(complete.getParentFile(), complete.getName() + ".download");
    }

    void addListener(CacheListener listener) {
        listeners.add(listener);
    }

    private synchronized long cached() {
        return complete.exists() ? complete.length() : partial.length();
    }

    private synchronized boolean isComplete() {
        return complete.exists();
    }

    /**
     * Answers one reader from offset to the end, waiting for the fetcher where the file is short.
     */
    void serve(OutputStream out, long offset) throws IOException {
        synchronized (this) {
            readers++;
            failed = false;
            while (length < 0 && !failed && !isComplete()) {
                ensureFetching();
                waitForData();
            }
        }
        try {
            if (length < 0 && !isComplete()) {
                out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            long total = isComplete() ? complete.length() : length;
            writeHeaders(out, offset, total);
            byte[] buffer = new byte[BUFFER_SIZE];
            long position = offset;
            while (position < total) {
                synchronized (this) {
                    while (cached() <= position && !failed && !isComplete()) {
                        ensureFetching();
                        waitForData();
                    }
                    if (cached() <= position) {
                        return;
                    }
                }
                int read = readAt(position, buffer);
                out.write(buffer, 0, read);
                position += read;
            }
            out.flush();
        } finally {
            synchronized (this) {
                readers--;
                notifyAll();
            }
        }
    }

    /**
     * Starts the fetcher unless it runs or the file is complete; called with the lock held.
     */
    private void ensureFetching() {
        if (!fetching && !isComplete()) {
            fetching = true;
            server.execute(this::fetch);
        }
    }

    private void waitForData() throws IOException {
        try {
            wait(1000);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    private int readAt(long position, byte[] buffer) throws IOException {
        File file = isComplete() ? complete : partial;
        try (RandomAccessFile source = new RandomAccessFile(file, "r")) {
            source.seek(position);
            int read = source.read(buffer, 0, (int) Math.min(buffer.length, file.length() - position));
            if (read <= 0) {
                throw new IOException("Cache file shrank: " + file);
            }
            return read;
        }
    }

    private void writeHeaders(OutputStream out, long offset, long total) throws IOException {
        StringBuilder headers = new StringBuilder(offset > 0 ? "HTTP/1.1 206 Partial Content\r\n" : "HTTP/1.1 200 OK\r\n")
                .append("Accept-Ranges: bytes\r\n")
                .append("Content-Type: ").append(mime).append("\r\n")
                .append("Content-Length: ").append(Math.max(0, total - offset)).append("\r\n");
        if (offset > 0) {
            headers.append("Content-Range: bytes ").append(offset).append('-').append(total - 1)
                    .append('/').append(total).append("\r\n");
        }
        out.write(headers.append("\r\n").toString().getBytes(StandardCharsets.US_ASCII));
    }

    /**
     * Runs on the server's pool until the url is complete, fails, or no reader is left; a reader
     * still waiting when it ends starts it again.
     */
    private void fetch() {
        HttpURLConnection connection = null;
        try {
            long offset = partial.length();
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (offset > 0) {
                connection.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            long bodyLength = connection.getContentLengthLong();
            if (bodyLength < 0) {
                throw new IOException("No length for " + url);
            }
            synchronized (this) {
                length = (append ? offset : 0) + bodyLength;
                if (connection.getContentType() != null) {
                    mime = connection.getContentType();
                }
                notifyAll();
            }
            copy(connection.getInputStream(), append);
        } catch (IOException e) {
            synchronized (this) {
                failed = true;
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            synchronized (this) {
                fetching = false;
                notifyAll();
            }
        }
    }

    private void copy(InputStream in, boolean append) throws IOException {
        try (FileOutputStream out = new FileOutputStream(partial, append)) {
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                out.flush();
                synchronized (this) {
                    notifyAll();
                    if (readers == 0) {
                        break;
                    }
                }
                report();
            }
        }
        synchronized (this) {
            if (partial.length() == length && partial.renameTo(complete)) {
                server.touch(complete);
                notifyAll();
            }
        }
        report();
    }

    private void report() {
        long cached = cached();
        int now = length > 0 ? (int) (cached * 100 / length) : 0;
        if (now == percents || listeners.isEmpty()) {
            return;
        }
        percents = now;
        File file = isComplete() ? complete : partial;
        MAIN.post(() -> {
            for (CacheListener listener : listeners) {
                listener.onCacheAvailable(file, url, now);
            }
        });
    }

    /** The request line's path and the start of a "Range: bytes=N-" header (0 without one). */
    static final class Request {
        private static final Pattern RANGE = Pattern.compile("[Rr]ange:\\s*bytes=(\\d+)-");
        final String path;
        final long offset;

        private Request(String path, long offset) {
            this.path = path;
            this.offset = offset;
        }

        static Request read(InputStream in) throws IOException {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.US_ASCII));
            String requestLine = reader.readLine();
            if (requestLine == null || requestLine.split(" ").length < 2) {
                throw new IOException("No request");
            }
            long offset = 0;
            String line;
            while ((line = reader.readLine()) != null && !line.isEmpty()) {
                Matcher matcher = RANGE.matcher(line);
                if (matcher.find()) {
                    offset = Long.parseLong(matcher.group(1));
                }
            }
            return new Request(requestLine.split(" ")[1], offset);
        }
    }
}
