/*
 * Warms the video cache for one URL by streaming it through the shared proxy and discarding the
 * bytes, until stop() is called, the stream ends or the byte limit is reached; afterwards it tells
 * the manager to drop the task.
 */
package com.norvotro.resdownload;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 预缓存视频任务
 */
public class VideoCacheTask implements Runnable {

    private final Config config;
    private final String url;
    private final long videoMaxLength;

    private volatile boolean stop;

    VideoCacheTask(Config config, String url, long videoMaxLength) {
        this.config = config;
        this.url = url;
        this.videoMaxLength = videoMaxLength;
    }

    @Override
    public void run() {
        String proxyUrl = VideoCacheManager.getProxy(config).getProxyUrl(url);
        InputStream is = null;
        try {
            is = new URL(proxyUrl).openStream();
            byte[] bytes = new byte[1024];
            int read;
            int currentLength = 0;
            // The condition order matters: stop is checked first, then a read, then the running
            // total; e.g. with a limit of 3000 and 1024-byte reads the loop ends after the third
            // read, at 3072 bytes.
            while (!stop && (read = is.read(bytes)) != -1 && (currentLength += read) < videoMaxLength) {
                // 什么都不做，就是走下流程
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // 任务结束后通知管理器
        AgDownloadManager.cancelVideo(url);
    }

    /**
     * 停止预缓存
     */
    public void stop() {
        stop = true;
    }


}
