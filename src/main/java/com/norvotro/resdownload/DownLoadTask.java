/*
 * Runnable that fills a FileCache from an HTTP source and reports through a DownLoadTaskState. run
 * opens the cache at rootPath plus the generated file name; a completed cache is reported as
 * success at once, otherwise readSource resumes from the bytes already cached, appends 8 KiB
 * chunks and reports progress after each. shutdown, called from another thread, sets the stopped
 * flag, interrupts the thread and closes the cache while holding stopLock, the same lock each
 * append and the completion check take, so the cache is never closed in the middle of either.
 * onFinish is reported after every run, whatever the outcome.
 */
package com.norvotro.resdownload;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

class DownLoadTask implements Runnable {

    private volatile boolean isRunnable = false;
    private final String url;
    private final String rootPath;
    private final Config config;
    /**
     * Atomic because changeMaxLength may set it from another thread while readSource reads it per
     * chunk; zero or negative means no limit.
     */
    private final AtomicLong maxLength;
    protected OkHttpSource source;
    protected Cache cache;
    private volatile boolean stopped;
    private final Object stopLock = new Object();
    private final AtomicInteger readSourceErrorsCount = new AtomicInteger(0);
    static final int DEFAULT_BUFFER_SIZE = 8 * 1024;
    private Object dataLock = new Object();
    /**
     * -1 until the first progress report; for sources of unknown length it carries the last
     * percentage forward.
     */
    private volatile int percentsAvailable = -1;
    private DownLoadTaskState taskState;


    DownLoadTask(String url, Config config, long maxLength, DownLoadTaskState taskState) {
        this.url = url;
        this.rootPath = config.rootPath;
        this.config = config;
        this.maxLength = new AtomicLong(maxLength);
        this.taskState = taskState;
    }

    public void shutdown(Thread downloadThread) {
        synchronized (stopLock) {
            try {
                stopped = true;
                // 任务可能尚未启动，此时没有下载线程
                if (downloadThread != null) {
                    downloadThread.interrupt();
                }
                if (cache != null) {
                    cache.close();
                }
            } catch (AgDownloadException e) {
                onError(e);
            }
        }
    }

    public void changeMaxLength(long maxLength) {
        this.maxLength.set(maxLength);
    }

    @Override
    public void run() {
        isRunnable = true;
        try {
            // An AgDownloadException from building the cache or the source goes to onFail;
            // readSource catches its own failures.
            cache = new FileCache(new File(new File(rootPath), config.nameGenerator.generate(url)), config.diskUsage);
            if (!cache.isCompleted()) {
                source = new OkHttpSource(url, config.sourceInfoStorage);
                readSource();
            } else {
                taskState.onSuccess(cache.getFile());
                cache.touch();
            }
        } catch (AgDownloadException e) {
            onError(e);
        } finally {
            isRunnable = false;
            // Runs after success, failure and cancellation alike; DownLoad uses it to leave the
            // manager's map.
            taskState.onFinish();
        }
    }

    public boolean isRunnable() {
        return isRunnable;
    }

    private void readSource() {
        long sourceAvailable = -1;
        long offset = 0;
        try {
            // The request starts at the bytes already cached, so offset and the limit check below
            // count the whole file, not only this session's bytes.
            offset = cache.available();
            source.open(offset);
            sourceAvailable = source.length();
            byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
            int readBytes;
            while ((readBytes = source.read(buffer)) != -1) {
                // Checking the stop flag and appending under stopLock means shutdown's cache.close
                // cannot run between the check and the write.
                synchronized (stopLock) {
                    if (isStopped()) {
                        taskState.onCancel();
                        return;
                    }
                    cache.append(buffer, readBytes);
                }
                offset += readBytes;
                notifyNewCacheDataAvailable(offset, sourceAvailable);
                // 已达到限定长度且限定长度小于源长度时停止下载
                if (maxLength.get() > 0 && offset >= maxLength.get() && maxLength.get() < sourceAvailable) {
                    taskState.onCancel();
                    return;
                }
            }
            // Reached only at end of stream. Success is reported when the cached size equals the
            // source length, or when that length is unknown.
            tryComplete();
            // Sets 100 percent even when tryComplete did not mark the cache complete.
            onSourceRead();
        } catch (Throwable e) {
            readSourceErrorsCount.incrementAndGet();
            // Catching Throwable sends any failure, including a read broken by shutdown's
            // interrupt, through onFail rather than onCancel.
            onError(e);
        } finally {
            closeSource();
            // Runs on every exit path, including the cancel returns, so listeners always get a
            // final progress report.
            notifyNewCacheDataAvailable(offset, sourceAvailable);
        }
    }

    private void closeSource() {
        try {
            source.close();
        } catch (AgDownloadException e) {
            onError(new AgDownloadException("Error closing source " + source, e));
        }
    }

    protected final void onError(Throwable e) {
        taskState.onFail(e.getMessage());
    }

    private void tryComplete() throws AgDownloadException {
        synchronized (stopLock) {
            // source.length() may issue a separate request here when the length is still unknown.
            if (!isStopped() && (source.length() < 0 || cache.available() == source.length())) {
                cache.complete();
                taskState.onSuccess(cache.getFile());
            }
        }
    }

    private void onSourceRead() {
        percentsAvailable = 100;
        onCachePercentsAvailableChanged(percentsAvailable);
    }

    private boolean isStopped() {
        // Either shutdown's flag or the interrupt it sends is enough to stop the loop.
        return Thread.currentThread().isInterrupted() || stopped;
    }

    private void notifyNewCacheDataAvailable(long cacheAvailable, long sourceAvailable) {
        onCacheAvailable(cacheAvailable, sourceAvailable);
        synchronized (dataLock) {
            // Wakes any threads waiting on dataLock after each batch of new data.
            dataLock.notifyAll();
        }
    }

    protected void onCacheAvailable(long cacheAvailable, long sourceLength) {
        boolean zeroLengthSource = sourceLength == 0;
        // Example: 2,500,000 of 10,000,000 bytes gives 25, reported as progress 0.25; a
        // zero-length source counts as 100; an unknown, negative length repeats the previous
        // percentage, at least 0.
        int percents = zeroLengthSource ? 100 : sourceLength < 0 ? Math.max(percentsAvailable, 0)
                : (int) ((float) cacheAvailable / sourceLength * 100);
        boolean percentsChanged = percents != percentsAvailable;
        boolean sourceLengthKnown = sourceLength >= 0;
        // The hook fires only for a known length and a changed value, while progress is reported
        // every time.
        if (sourceLengthKnown && percentsChanged) {
            onCachePercentsAvailableChanged(percents);
        }
        percentsAvailable = percents;
        taskState.onProgress(percentsAvailable * 1.0f / 100);
    }

    /**
     * Empty here; subclasses can override it to react to percentage changes.
     */
    protected void onCachePercentsAvailableChanged(int percentsAvailable) {

    }

    public interface DownLoadTaskState {
        void onProgress(float progress);

        void onSuccess(File file);

        void onFail(String errorMsg);

        void onCancel();

        void onFinish();
    }
}
