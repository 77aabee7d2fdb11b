/*
 * Settings shared by the download pool and proxy: a root folder, a URL-to-file-name generator and
 * a cache size cap that feeds an LRU disk usage tracker. Every cache path is rootPath plus the
 * generated name, so requestFile, isCached and getCacheFile all resolve the same file for a URL.
 */
package com.norvotro.resdownloadv3;

import com.norvotro.resdownloadv3.cache.SimpleFileNameGenerator;
import com.norvotro.resdownloadv3.cache.TotalSizeLruDiskUsage;

import java.io.File;
import java.io.IOException;

public class GlobalConfig {
    /**
     * 1024 * 1024 * 1024 is 1073741824 bytes; the product still fits in int before widening to
     * long.
     */
    private static final long DEFAULT_MAX_CACHE_SIZE = 1024 * 1024 * 1024;

    private final String rootPath;//文件存储的文件夹
    private final FileNameGenerator nameGenerator;//缓存文件名生成器
    private final long maxCacheSize;
    private final DiskUsage diskUsage;

    GlobalConfig(Builder builder) {
        this.rootPath = builder.rootPath;
        this.nameGenerator = builder.nameGenerator == null ? new SimpleFileNameGenerator() : builder.nameGenerator;
        // Zero or negative sizes, including the unset builder default of 0, fall back to the 1 GiB
        // default.
        this.maxCacheSize = builder.maxCacheSize > 0 ? builder.maxCacheSize : DEFAULT_MAX_CACHE_SIZE;
        this.diskUsage = new TotalSizeLruDiskUsage(maxCacheSize);
    }

    public final String rootPath() {
        return rootPath;
    }

    public final FileNameGenerator nameGenerator() {
        return nameGenerator;
    }

    public final long getMaxCacheSize() {
        return maxCacheSize;
    }

    public final File requestFile(String url) {
        return new File(rootPath, nameGenerator.generate(url));
    }

    public final DiskUsage getDiskUsage() {
        return diskUsage;
    }

    /**
     * Only checks that the file exists, not that it was fully written.
     */
    public boolean isCached(String url) {
        String cacheName = nameGenerator.generate(url);
        return new File(rootPath, cacheName).exists();
    }

    public File getCacheFile(String url) {
        String cacheName = nameGenerator.generate(url);
        return new File(rootPath, cacheName);
    }

    /**
     * IOException from the usage tracker is printed and swallowed so callers go on.
     */
    public void touchFileSafely(File file) {
        try {
            getDiskUsage().touch(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public File requestSourceInfoFile(String url) {
        // 在缓存文件名后加上si
        File file = new File(rootPath, nameGenerator.generate(url) + "si");
        // Reported to the disk usage tracker on every call, with any IOException swallowed.
        touchFileSafely(file);
        return file;
    }

    public static class Builder {
        String rootPath;
        FileNameGenerator nameGenerator;
        long maxCacheSize;

        public Builder setDiskCachePath(String rootPath) {
            this.rootPath = rootPath;
            return this;
        }

        public Builder setFileNameGenerator(FileNameGenerator fileNameGenerator) {
            this.nameGenerator = fileNameGenerator;
            return this;
        }

        public Builder setDiskCacheMaxSize(long maxHttpDiskCacheSize) {
            this.maxCacheSize = maxHttpDiskCacheSize;
            return this;
        }

        public GlobalConfig build() {
            return new GlobalConfig(this);
        }
    }
}
