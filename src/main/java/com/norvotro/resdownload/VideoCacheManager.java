/*
 * Holds one process-wide proxy cache server, built lazily on the first getProxy call from that
 * call's Config; later calls return the same server and ignore their config argument.
 */
package com.norvotro.resdownload;

import com.danikula.videocache.HttpProxyCacheServer;

import java.io.File;

/**
 * 视频缓存管理器
 */
public class VideoCacheManager {

    private static HttpProxyCacheServer sharedProxy;

    private VideoCacheManager() {
    }

    /**
     * Synchronized so two first callers cannot build two servers.
     */
    public static synchronized HttpProxyCacheServer getProxy(Config config) {
        return sharedProxy == null ? (sharedProxy = newProxy(config)) : sharedProxy;
    }

    private static HttpProxyCacheServer newProxy(Config config) {
        File cacheDir = new File(config.rootPath);
        return new HttpProxyCacheServer.Builder(config.context)
                .fileNameGenerator(config.nameGenerator)
                .cacheDirectory(cacheDir)
                .diskUsage(config.diskUsage).build();
    }
}
