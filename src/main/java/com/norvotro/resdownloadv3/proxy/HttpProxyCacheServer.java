package com.norvotro.resdownloadv3.proxy;

import com.norvotro.core.utils.IOUtils;
import com.norvotro.resdownloadv3.AgDownloadManager;
import com.norvotro.resdownloadv3.DownloadCreate;
import com.norvotro.resdownloadv3.GlobalConfig;
import com.norvotro.resdownloadv3.Priority;
import com.norvotro.resdownloadv3.core.Core;
import com.norvotro.resdownloadv3.net.DownloadRequest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A server on 127.0.0.1 that lets a player read a url while the download pool fetches it into the
 * cache. Each reader joins the url's download (as an immediate one) for as long as it reads; a
 * url already cached is handed out as its file's path.
 */
public class HttpProxyCacheServer {
    private static final String HOST = "127.0.0.1";
    /**
     * Only the start of a range is read: "Range: bytes=500-999" gives offset 500 and the end is
     * ignored, while "bytes=-500" does not match.
     */
    private static final Pattern RANGE = Pattern.compile("[Rr]ange:\\s*bytes=(\\d+)-");
    /**
     * Guarded by the class lock through the synchronized getInstance.
     */
    private static HttpProxyCacheServer instance;

    private final GlobalConfig config;
    private final ServerSocket serverSocket;
    /**
     * Weak keys and weak values: an entry lives while its request and some serving thread still
     * hold them.
     */
    private final Map<DownloadRequest, WeakReference<HttpProxyCache>> proxies = new WeakHashMap<>();

    private HttpProxyCacheServer(GlobalConfig config) throws IOException {
        this.config = config;
        // Port 0 lets the system pick a free port. The socket is bound to the loopback address
        // with a backlog of 8, so only this device can connect.
        serverSocket = new ServerSocket(0, 8, InetAddress.getByName(HOST));
        Thread acceptor = new Thread(this::acceptLoop, "ag-download-proxy");
        // As a daemon, the accept thread does not keep the JVM alive.
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /**
     * The config of the first call wins; later calls return the existing server and ignore their
     * config.
     */
    public static synchronized HttpProxyCacheServer getInstance(GlobalConfig config) {
        if (instance == null) {
            try {
                instance = new HttpProxyCacheServer(config);
            } catch (IOException e) {
                throw new IllegalStateException("Error starting the download proxy", e);
            }
        }
        return instance;
    }

    public String getProxyUrl(String url) {
        // A cached url skips the proxy: its file is touched first, then its plain path is
        // returned.
        if (config.isCached(url)) {
            config.touchFileSafely(config.getCacheFile(url));
            return config.getCacheFile(url).getAbsolutePath();
        }
        try {
            // The whole url becomes one form-encoded path segment; serve strips the leading slash
            // and decodes it back.
            return "http://" + HOST + ":" + serverSocket.getLocalPort() + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                // Runs on the unbounded custom pool, so a slow reader does not hold up accepting.
                Core.getInstance().getExecutorSupplier().forCustomTasks().execute(() -> serve(socket));
            } catch (IOException e) {
                // Any accept failure ends the loop, including the one thrown once the socket is
                // closed.
                return;
            }
        }
    }

    private void serve(Socket socket) {
        DownloadCreate create = null;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
            // A missing request line becomes "null", whose split has no second element, so
            // requestLine[1] throws and the socket is closed below.
            String[] requestLine = String.valueOf(reader.readLine()).split(" ");
            long offset = 0;
            String line;
            // Headers end at a blank line or at the end of the stream; the last Range header seen
            // wins.
            while ((line = reader.readLine()) != null && !line.isEmpty()) {
                Matcher matcher = RANGE.matcher(line);
                if (matcher.find()) {
                    offset = Long.parseLong(matcher.group(1));
                }
            }
            String url = URLDecoder.decode(requestLine[1].substring(1), "UTF-8");
            create = AgDownloadManager.download(url).priority(Priority.IMMEDIATE).build();
            // A null request gets an empty 502 and no body.
            DownloadRequest request = create.startProxy();
            if (request == null) {
                socket.getOutputStream().write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n"
                        .getBytes(StandardCharsets.US_ASCII));
                return;
            }
            proxyOf(request).serve(socket.getOutputStream(), offset);
        } catch (Exception e) {
            // A reader that went away or a request that failed; the socket just closes.
        } finally {
            // Runs in every outcome (served, failed or disconnected), so this reader's create
            // never outlives its socket.
            if (create != null) {
                create.cancel();
            }
            IOUtils.closeSilently(socket);
        }
    }

    /**
     * Synchronized because WeakHashMap is not thread-safe and readers arrive on pool threads. A
     * cleared reference is replaced by a new proxy, which registers itself on the request again.
     */
    private synchronized HttpProxyCache proxyOf(DownloadRequest request) {
        WeakReference<HttpProxyCache> ref = proxies.get(request);
        HttpProxyCache proxy = ref == null ? null : ref.get();
        if (proxy == null) {
            proxy = new HttpProxyCache(request);
            proxies.put(request, new WeakReference<>(proxy));
        }
        return proxy;
    }
}
