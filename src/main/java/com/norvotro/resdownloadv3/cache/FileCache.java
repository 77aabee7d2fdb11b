/*
 * Adapts the resdownload FileCache to the v3 Cache interface by forwarding each call to one
 * wrapped cache. Calls that can fail go through v3, which rethrows any resdownload
 * AgDownloadException as the v3 AgDownloadException. The v3 DiskUsage reaches the wrapped cache
 * only as its touch callback.
 */
package com.norvotro.resdownloadv3.cache;

import com.norvotro.resdownloadv3.Cache;
import com.norvotro.resdownloadv3.DiskUsage;
import com.norvotro.resdownloadv3.exception.AgDownloadException;

import java.io.File;

/**
 * A v3 {@link Cache} in one file: the download layer's file cache ("&lt;name&gt;.download" until
 * complete), with its errors as v3 exceptions.
 */
public class FileCache implements Cache {

    private final com.norvotro.resdownload.FileCache cache;

    public FileCache(File file, DiskUsage diskUsage) throws AgDownloadException {
        // The method reference is bound here, so a null diskUsage throws NullPointerException at
        // construction. A failure to open the file leaves through v3 as the v3 exception.
        cache = v3(() -> new com.norvotro.resdownload.FileCache(file, diskUsage::touch));
    }

    private interface CacheCall<T> {
        T call() throws com.norvotro.resdownload.AgDownloadException;
    }

    private interface CacheRun {
        void run() throws com.norvotro.resdownload.AgDownloadException;
    }

    /**
     * The one place where the old exception type is translated: the caught exception is handed to
     * the v3 constructor and thrown from there.
     */
    private static <T> T v3(CacheCall<T> call) throws AgDownloadException {
        try {
            return call.call();
        } catch (com.norvotro.resdownload.AgDownloadException e) {
            throw new AgDownloadException(e);
        }
    }

    /**
     * Lets void calls reuse v3 by returning null, so every wrapped call shares one catch.
     */
    private static void run(CacheRun run) throws AgDownloadException {
        v3(() -> {
            run.run();
            return null;
        });
    }

    @Override
    public int read(byte[] buffer, long offset, int length) throws AgDownloadException {
        return v3(() -> cache.read(buffer, offset, length));
    }

    @Override
    public long available() throws AgDownloadException {
        return v3(cache::available);
    }

    @Override
    public void append(byte[] data, int length) throws AgDownloadException {
        run(() -> cache.append(data, length));
    }

    @Override
    public void close() throws AgDownloadException {
        run(cache::close);
    }

    @Override
    public void complete() throws AgDownloadException {
        run(cache::complete);
    }

    @Override
    public boolean isCompleted() {
        return cache.isCompleted();
    }

    @Override
    public void clear() throws AgDownloadException {
        run(cache::clear);
    }

    @Override
    public File getFile() {
        return cache.getFile();
    }

    @Override
    public void touch() throws AgDownloadException {
        run(cache::touch);
    }
}
