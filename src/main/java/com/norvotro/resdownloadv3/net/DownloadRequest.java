/*
 * Downloads one URL into a disk-backed FileCache, resuming from the number of bytes the cache
 * already holds by sending an HTTP Range header. start submits the request as a Runnable to the
 * custom-task executor; run issues the OkHttp call, saveFile streams the body into the cache, and
 * the resulting status picks which UIController callback fires. pause, cancel and stop set
 * stopRequest and cancel the live call, and the read loop checks that flag after each read.
 * Requests sort by priority ordinal, then by creation time.
 */
package com.norvotro.resdownloadv3.net;

import android.support.annotation.NonNull;
import android.util.Log;

import com.norvotro.resdownloadv3.AgDownloadManager;
import com.norvotro.resdownloadv3.Cache;
import com.norvotro.resdownloadv3.DownloadCreate;
import com.norvotro.resdownloadv3.GlobalConfig;
import com.norvotro.resdownloadv3.Priority;
import com.norvotro.resdownloadv3.Status;
import com.norvotro.resdownloadv3.UIController;
import com.norvotro.resdownloadv3.cache.FileCache;
import com.norvotro.resdownloadv3.core.Core;
import com.norvotro.resdownloadv3.exception.AgDownloadException;
import com.norvotro.resdownloadv3.proxy.HttpProxyCache;
import com.norvotro.resdownloadv3.proxy.SourceInfo;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 下载
 */
public class DownloadRequest implements Comparable<DownloadRequest>, Runnable {
    private final Cache cache;
    static final int DEFAULT_BUFFER_SIZE = 8 * 1024;
    private final GlobalConfig config;
    final String url;
    final String key;
    final long createTime;
    /**
     * Byte limit after which saveFile cancels the download; 0 or less means no limit. It is atomic
     * because update may write it while saveFile reads it.
     */
    private final AtomicLong maxLength = new AtomicLong();
    /**
     * Count of DownloadCreate holders kept through addDownloadCreate and removeDownloadCreate;
     * this class only tracks the number.
     */
    private final AtomicInteger downloadCreateCount = new AtomicInteger();

    public Status status;
    private SourceInfo sourceInfo;
    private HttpProxyCache proxyCache;
    Priority priority;

    /**
     * Set by stop and cleared by start. While it is set, run ignores exceptions, so a stopped call
     * keeps the PAUSED or CANCEL status instead of becoming FAIL.
     */
    private final AtomicBoolean stopRequest = new AtomicBoolean(false);
    private Call mCall;
    private Exception failure;
    private Object proxyLock = new Object();

    public DownloadRequest(DownloadCreate create, GlobalConfig config) throws AgDownloadException {
        this.url = create.getUrl();
        this.key = create.getKey();
        this.createTime = System.currentTimeMillis();
        maxLength.set(create.getMaxLength());
        priority = create.getPriority();
        this.config = config;
        this.cache = new FileCache(config.requestFile(url), config.getDiskUsage());

    }

    public Cache getCache() {
        return cache;
    }

    /**
     * Resume point: a cache holding 4096 bytes makes run request Range bytes=4096-.
     */
    long getOffset() throws AgDownloadException {
        return cache.available();
    }

    /**
     * Gives the total file size. A 200 body is the whole file, while a 206 body starts at offset,
     * so offset 1000 plus 500 remaining gives 1500. An unknown length stays -1. Any other code
     * gives 0, which saveFile rejects.
     */
    private long getAvailableLength(Response response, long offset) throws IOException {
        long contentLength = response.body().contentLength();
        if (response.code() == HttpURLConnection.HTTP_OK) {
            return contentLength;
        } else if (response.code() == HttpURLConnection.HTTP_PARTIAL) {
            return contentLength < 0 ? contentLength : offset + contentLength;
        }
        return 0;
    }

    void setSuccess() {
        UIController.instance().setDownloadFinish(key, cache.getFile());
    }

    void setCancel() {
        UIController.instance().setDownloadCancel(key);
    }

    void setError(Exception exception) {
        UIController.instance().setDownloadError(key, exception);
    }

    /**
     * Synchronized so concurrent callers create the SourceInfo only once and share it.
     */
    public synchronized SourceInfo getSourceInfo() throws AgDownloadException {
        if (sourceInfo == null) {
            sourceInfo = SourceInfo.create(config, url);
        }
        return sourceInfo;
    }

    //是否已经被缓存
    boolean isCached() {
        return config.isCached(url);
    }

    public void update(DownloadCreate create) {
        this.maxLength.set(create.getMaxLength());
        this.priority = create.getPriority();
    }

    public void addDownloadCreate() {
        downloadCreateCount.incrementAndGet();
    }

    public void removeDownloadCreate() {
        downloadCreateCount.decrementAndGet();
    }

    public int downloadCreateCount() {
        return downloadCreateCount.get();
    }

    @Override
    public int compareTo(@NonNull DownloadRequest request) {
        // A lower priority ordinal sorts first; on a priority tie, the request with the earlier
        // createTime sorts first.
        if (priority.ordinal() > request.priority.ordinal()) {
            return 1;
        } else if (priority.ordinal() < request.priority.ordinal()) {
            return -1;
        } else {
            return createTime > request.createTime ? 1 : -1;
        }
    }

    @Override
    public void run() {
        try{
            long offset = getOffset();//获取已经缓存部分的大小。
            // The open-ended range asks only for the bytes not yet cached; a 206 reply continues
            // the file, while a 200 reply resends the whole body.
            Request request = new Request.Builder().url(url).header("Range", "bytes=" + offset + "-")
                    .get().build();
            mCall = AgDownloadManager.getClient().newCall(request);
            Response response = mCall.execute();
            try {
                saveFile(response, offset);
            } finally {
                // Closed in finally so the response body is released even when saveFile throws.
                response.body().close();
            }
        } catch (Exception exception) {
            if (!stopRequest.get()) {
                error(exception);
            }
        }
        // The switch has cases only for SUCCESS, CANCEL and FAIL, so a PAUSED request fires no
        // callback.
        switch (status) {
            case SUCCESS:
                setSuccess();
                break;
            case CANCEL:
                setCancel();
                break;
            case FAIL:
                // Uses a generic exception when FAIL was set without a recorded failure.
                setError(failure != null ? failure : new AgDownloadException("下载发生错误"));
                break;
        }
    }


    void saveFile(Response response, long offset) throws AgDownloadException, IOException {
        final long start = offset;
        long availableLength = getAvailableLength(response, offset);
        if (availableLength == 0) {
            throw new AgDownloadException("返回的长度为0");
        }
        BufferedInputStream bis = new BufferedInputStream(response.body().byteStream(), DEFAULT_BUFFER_SIZE);
        byte[] buf = new byte[DEFAULT_BUFFER_SIZE];
        int len;
        while ((len = bis.read(buf, 0, buf.length)) != -1) { // 读取字节流
            // Checked after each read, so a buffer read just as stop is called is dropped rather
            // than appended.
            if (stopRequest.get()) {
                break;
            }
            cache.append(buf, len);
            offset += len;
            // Shares proxyLock with setProxy, so proxyCache cannot change between the null
            // check and notifyAvailable.
            synchronized (proxyLock){
                if (proxyCache != null) {
                    proxyCache.notifyAvailable();
                }
            }
            if (availableLength > 0) {
                // Progress is a fraction of the total, so 750 of 1500 bytes reports 0.5; it is
                // skipped when the length is unknown (-1).
                UIController.instance().setDownloadProgress(key, offset * 1.0f / availableLength);
            }
            // Cuts the download only when the file is larger than the limit: with a limit of 1000
            // and a total of 5000, it stops once offset reaches 1000, possibly up to one buffer
            // past it. cancel sets CANCEL, which run then reports.
            if (maxLength.get() > 0 && maxLength.get() < availableLength && offset >= maxLength.get()) {
                cancel();
                return;
            }
        }
        // An unknown length is known once the whole body is read: the file's size for a 206, the
        // body's for a 200.
        if (availableLength < 0) {
            // A stopped read may have ended the body early, so no length is derived from it.
            if (stopRequest.get()) {
                return;
            }
            // For example, a 206 from offset 1000 that read 500 bytes gives 1500, and a 200 that
            // read 500 bytes gives 500.
            availableLength = response.code() == HttpURLConnection.HTTP_PARTIAL ? offset : offset - start;
        }
        // Equal sizes mean the file is whole; fewer cached bytes leave the status unchanged.
        if (cache.available() == availableLength) {
            cache.complete();
            finish();
        } else if (cache.available() > availableLength) {
            cache.clear();
            error(new IndexOutOfBoundsException("下载出错，重新下载"));
        }
    }

    private void error(Exception exception) {
        failure = exception;
        status = Status.FAIL;
    }

    private void finish() {
        status = Status.SUCCESS;
    }

    /**
     * Clears the flag left by an earlier pause or cancel, so the new run is not stopped at once.
     */
    public void start() {
        stopRequest.set(false);
        Core.getInstance().getExecutorSupplier().forCustomTasks().execute(this);
    }

    public void pause() {
        // Only a running request needs its call stopped; a READY one is just marked PAUSED, and
        // other states are left unchanged.
        if (status == Status.RUNNING) {
            status = Status.PAUSED;
            stop();
        } else if (status == Status.READY) {
            status = Status.PAUSED;
        }
    }

    public void cancel() {
        // Reads RUNNING before overwriting status, since stop is needed only for a live download.
        boolean running = status == Status.RUNNING;
        status = Status.CANCEL;
        if (running) {
            stop();
        }
    }

    public void stop() {
        //尝试和预期进行比较，如果相同就把变量设为修改值
        stopRequest.compareAndSet(false, true);
        //中断访问
        if(mCall != null && mCall.isExecuted()) {
            // Cancelling the executed call ends the blocking read in saveFile; run ignores the
            // resulting exception because stopRequest is already set.
            mCall.cancel();
        }
        Log.e("test--", "stop ");
    }

    public void setProxy(HttpProxyCache proxyCache) {
        synchronized (proxyLock) {
            // Passing null stops further availability notifications from saveFile.
            this.proxyCache = proxyCache;
        }
    }
}
