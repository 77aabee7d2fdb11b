/*
 * Static entry point that hands out download tasks, video cache tasks and proxy URLs. init must
 * run first, since every path reads the shared Config it builds. Downloads are deduplicated in a
 * map keyed by the normalized URL from AgDownloadUtils.realUrl, so repeated calls for one resource
 * return the same DownLoad until it finishes or is cancelled; the DownLoad removes itself through
 * removeDownload when its task ends. Proxy lookups and video caching run on a shared cached thread
 * pool, and video tasks are tracked by the raw URL.
 */
package com.norvotro.resdownload;

import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 上层调用控制中心，url对应下载线程的选取和创建，视频url对应缓存线程的选取和创建，线程池的维护
 *
 */

public class AgDownloadManager {
    /**
     * Null until init is called; download, proxy, getCacheFile and clearCache all dereference it,
     * directly or through the tasks they build.
     */
    private static Config config = null;
    private static final Map<String, DownLoad> downLoadMap = new HashMap<>();
    private static final Map<String, VideoCacheTask> videoCacheMap = new ConcurrentHashMap<>();
    /**
     * A cached pool creates threads as needed and reuses idle ones, so each proxy lookup and video
     * task gets a thread without queueing behind the others.
     */
    private static Executor executor = Executors.newCachedThreadPool();

    public static void init(Context context, String rootPath) {
        config = new Config(rootPath, context);
    }

    /**
     * 根据url获取或创建对应的下载任务
     */
    public static DownLoad download(String url) {
        // The map key is the normalized URL while the DownLoad keeps the raw url; removeDownload
        // normalizes getUrl() again, so both sides produce the same key.
        String realUrl = AgDownloadUtils.realUrl(url);
        DownLoad downLoad;
        if (downLoadMap.containsKey(realUrl)) {
            downLoad = downLoadMap.get(realUrl);
        } else {
            downLoad = null;
        }
        if (downLoad == null) {
            downLoad = new DownLoad(url, config);
            downLoadMap.put(realUrl, downLoad);
        }
        return downLoad;
    }

    /**
     * maxLength only applies when a new task is created; if one already exists for the same
     * normalized URL it is returned with the limit it was built with.
     */
    public static DownLoad download(String url, long maxLength) {
        String realUrl = AgDownloadUtils.realUrl(url);
        DownLoad downLoad;
        if (downLoadMap.containsKey(realUrl)) {
            downLoad = downLoadMap.get(realUrl);
        } else {
            downLoad = null;
        }
        if (downLoad == null) {
            downLoad = new DownLoad(url, config, maxLength);
            downLoadMap.put(realUrl, downLoad);
        }
        return downLoad;
    }

    public static void proxy(final String url, final ProxyCallback callback, final com.danikula.videocache.CacheListener cacheListener) {
        // Any DownLoad registered for the same URL is shut down and dropped before the proxy is
        // set up.
        cancel(url);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpProxyCacheServer proxyCacheServer = VideoCacheManager.getProxy(config);
                String proxyUrl = proxyCacheServer.getProxyUrl(url);
                // The callback runs on the pool thread, not on the caller's thread.
                callback.onProxy(proxyUrl);
                // A proxy URL that does not start with "http" is treated as a local file path, so
                // the resource is reported as fully cached (100) at once instead of registering
                // for progress.
                if (!proxyUrl.startsWith("http")) {
                    cacheListener.onCacheAvailable(new File(proxyUrl), url, 100);
                } else {
                    proxyCacheServer.registerCacheListener(cacheListener, url);
                }
            }
        });
    }

    public interface ProxyCallback {
        void onProxy(String proxyUrl);
    }

    static void removeDownload(DownLoad download) {
        // Called from DownLoad.onFinish after its task ends, so the next download() call for the
        // URL creates a fresh task.
        downLoadMap.remove(AgDownloadUtils.realUrl(download.getUrl()));
    }

    public static void cancel(String url) {
        String realUrl = AgDownloadUtils.realUrl(url);
        DownLoad downLoad;
        if (downLoadMap.containsKey(realUrl)) {
            downLoad = downLoadMap.get(realUrl);
            downLoadMap.remove(realUrl);
        } else {
            downLoad = null;
        }
        // If nothing is registered for the URL this does nothing; otherwise the entry is already
        // out of the map before shutdown runs.
        if (downLoad != null) {
            downLoad.shutdown();
        }
    }

    public static File getCacheFile(String url) {
        // Same path DownLoadTask uses for its FileCache: rootPath plus the generated name.
        return new File(new File(config.rootPath), config.nameGenerator.generate(url));
    }

    public static void downloadVideo(final String url, long maxLength) {
        // Returns early if a task for this exact URL is tracked, the finished file exists, or the
        // partial file already holds at least maxLength bytes.
        if (videoCacheMap.containsKey(url)) {
            return;
        }
        File file = getCacheFile(url);
        if (file.exists()) {
            return;
        }
        File downTmpFile = new File(file.getParent(), file.getName() + ".download");
        // length() is 0 when the partial file does not exist, so a new URL proceeds unless
        // maxLength is 0 or negative; e.g. maxLength 1,048,576 with a 1,048,576-byte .download
        // file means nothing is fetched.
        if (downTmpFile.length() >= maxLength) {
            return;
        }
        VideoCacheTask videoCacheTask = new VideoCacheTask(config, url, maxLength);
        // Registered before execution, so a second call for the same URL is rejected while this
        // task is queued or running.
        videoCacheMap.put(url, videoCacheTask);
        executor.execute(videoCacheTask);
    }

    public static void cancelVideo(String url) {
        // Stops the task, then drops the entry so a later downloadVideo for the URL can start a
        // new one.
        if (videoCacheMap.containsKey(url)) {
            VideoCacheTask videoCacheTask = videoCacheMap.get(url);
            if (videoCacheTask != null) {
                videoCacheTask.stop();
            }
            videoCacheMap.remove(url);
        }
    }

    public static void clearCache() {
        // listFiles returns null when rootPath is missing or not a directory; only regular files
        // directly under rootPath are deleted, and subdirectories are left as they are.
        File[] files = new File(config.rootPath).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file != null && file.exists() && file.isFile()) {
                file.delete();
            }
        }
    }
}
