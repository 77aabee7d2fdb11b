/*
 * Static entry point: init stores the GlobalConfig that the task pool and proxy read, download
 * starts a builder for one URL, and proxy maps a URL to its local proxy address and hands it to
 * the callback on the calling thread.
 */
package com.norvotro.resdownloadv3;

import com.norvotro.resdownloadv3.proxy.HttpProxyCacheServer;
import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

public class AgDownloadManager {

    private static OkHttpClient sHttpClient;
    static GlobalConfig globalConfig;

    public interface ProxyCallback {
        void onProxy(String proxyUrl);
    }

    public static void init(GlobalConfig globalConfig) {
        AgDownloadManager.globalConfig = globalConfig;
    }

    public static DownloadCreate.Builder download(String url) {
        return new DownloadCreate.Builder(url);
    }

    public static void proxy(String url, ProxyCallback callback) {
        String proxyUrl = HttpProxyCacheServer.getInstance(globalConfig).getProxyUrl(url);
        callback.onProxy(proxyUrl);
    }

    /**
     * While sHttpClient is null, every call builds and returns a new client with 60-second
     * timeouts rather than storing it.
     */
    public static OkHttpClient getClient() {
        if (sHttpClient == null) {
            return getDefaultClient();
        }
        return sHttpClient;
    }

    static OkHttpClient getDefaultClient() {
        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(60, TimeUnit.SECONDS);
        client.setReadTimeout(60, TimeUnit.SECONDS);
        client.setWriteTimeout(60, TimeUnit.SECONDS);
        return client;
    }
}
