// Replacement for com.danikula.videocache.HttpProxyCacheServer of AndroidVideoCache (not served),
// written from the app's calls: a server on 127.0.0.1 that a player reads a url through. It
// fetches the url once, keeps what it fetched in the cache directory ("<name>.download" while
// partial, "<name>" once complete) and serves every reader from that file, honouring a "Range:
// bytes=N-" request. A complete file is handed out as its own path, with no proxy.
package com.danikula.videocache;

import android.content.Context;

import com.danikula.videocache.file.DiskUsage;
import com.danikula.videocache.file.FileNameGenerator;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpProxyCacheServer {
    private static final String HOST = "127.0.0.1";

    private final File cacheRoot;
    private final FileNameGenerator fileNameGenerator;
    private final DiskUsage diskUsage;
    private final ServerSocket serverSocket;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final ConcurrentHashMap<String, UrlCache> caches = new ConcurrentHashMap<>();

    private HttpProxyCacheServer(Builder builder) {
        cacheRoot = builder.cacheRoot;
        fileNameGenerator = builder.fileNameGenerator;
        diskUsage = builder.diskUsage;
        try {
            serverSocket = new ServerSocket(0, 8, InetAddress.getByName(HOST));
        } catch (IOException e) {
            throw new IllegalStateException("Error starting the local proxy server", e);
        }
        Thread acceptor = new Thread(this::acceptLoop, "video-cache-proxy");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /**
     * The path of the complete cache file when there is one, else the proxy's url for url.
     */
    public String getProxyUrl(String url) {
        File file = new File(cacheRoot, fileNameGenerator.generate(url));
        if (file.exists()) {
            touch(file);
            return file.getAbsolutePath();
        }
        try {
            return "http://" + HOST + ":" + serverSocket.getLocalPort() + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public void registerCacheListener(CacheListener cacheListener, String url) {
        cacheOf(url).addListener(cacheListener);
    }

    void touch(File file) {
        try {
            diskUsage.touch(file);
        } catch (IOException e) {
            // The file stays usable; only the trimming of the cache missed a turn.
        }
    }

    private UrlCache cacheOf(String url) {
        UrlCache cache = caches.get(url);
        if (cache == null) {
            cacheRoot.mkdirs();
            cache = new UrlCache(this, url, new File(cacheRoot, fileNameGenerator.generate(url)));
            UrlCache old = caches.putIfAbsent(url, cache);
            cache = old != null ? old : cache;
        }
        return cache;
    }

    void execute(Runnable runnable) {
        pool.execute(runnable);
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                pool.execute(() -> serve(socket));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try {
            UrlCache.Request request = UrlCache.Request.read(socket.getInputStream());
            String url = URLDecoder.decode(request.path.substring(1), "UTF-8");
            cacheOf(url).serve(socket.getOutputStream(), request.offset);
        } catch (IOException | RuntimeException e) {
            // The reader went away or sent no request; nothing to answer.
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static final class Builder {
        private File cacheRoot;
        private FileNameGenerator fileNameGenerator = ProxyCacheUtils::computeMD5;
        private DiskUsage diskUsage = file -> { };

        public Builder(Context context) {
            cacheRoot = new File(context.getCacheDir(), "video-cache");
        }

        public Builder cacheDirectory(File file) {
            cacheRoot = file;
            return this;
        }

        public Builder fileNameGenerator(FileNameGenerator fileNameGenerator) {
            this.fileNameGenerator = fileNameGenerator;
            return this;
        }

        public Builder diskUsage(DiskUsage diskUsage) {
            this.diskUsage = diskUsage;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(this);
        }
    }
}
