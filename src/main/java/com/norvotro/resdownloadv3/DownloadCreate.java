/*
 * One caller's download order: the builder collects URL, byte limit, priority and listener, and
 * start either reports an existing cache file right away or hands the order to the shared task
 * pool. Orders whose URLs give the same key share one request in the pool, which counts them;
 * cancel withdraws only this order. The set* methods forward events to the listener and do nothing
 * when none was given.
 */
package com.norvotro.resdownloadv3;

import com.norvotro.resdownloadv3.net.DownloadRequest;
import com.norvotro.resdownloadv3.utils.DownloadUtils;

import java.io.File;

public class DownloadCreate {
    final String url;
    final String key;
    final long maxLength;
    final Priority priority;
    private final OnDownloadListener listener;

    DownloadCreate(Builder builder) {
        this.url = builder.url;
        // The pool looks up an existing request for this order by this key, not by the raw URL.
        this.key = DownloadUtils.realUrl(url);
        this.maxLength = builder.maxLength;
        this.priority = builder.priority;
        this.listener = builder.listener;
    }

    public final String getUrl() {
        return url;
    }

    public final long getMaxLength() {
        return maxLength;
    }

    public final Priority getPriority() {
        return priority;
    }

    public void start() {
        GlobalConfig config = AgDownloadManager.globalConfig;
        // The cache check uses the raw URL and only file existence; a hit calls the listener on
        // the caller's thread and nothing is queued.
        if (config.isCached(url)) {
            this.setSuccess(config.getCacheFile(url));
            return;
        }
        DownloadTaskPool.instance().run(this);
    }

    /**
     * Skips the cache check and returns the pool's request, or null when the request could not be
     * created.
     */
    public DownloadRequest startProxy() {
        return DownloadTaskPool.instance().run(this);
    }

    public void setProgress(float v) {
        if (listener != null) {
            listener.onProgress(v);
        }
    }

    public void setSuccess(File file) {
        if (listener != null) {
            listener.onDownloadCompletion(file);
        }
    }

    public void setCancel() {
        if (listener != null) {
            listener.onDownloadCancel();
        }
    }

    public void setError(Exception e) {
        if (listener != null) {
            listener.onError(e);
        }
    }

    public void cancel() {
        DownloadTaskPool.instance().stopDownload(this);
    }

    public static class Builder {
        private final String url;
        private long maxLength;
        private Priority priority = Priority.NORMAL;
        private OnDownloadListener listener;

        Builder(String url) {
            this.url = url;
        }

        public Builder maxLength(long maxLength) {
            this.maxLength = maxLength;
            return this;
        }

        public Builder priority(Priority priority) {
            this.priority = priority;
            return this;
        }

        public Builder listener(OnDownloadListener listener) {
            this.listener = listener;
            return this;
        }

        public DownloadCreate build() {
            return new DownloadCreate(this);
        }
    }

    public String getKey() {
        return key;
    }
}
