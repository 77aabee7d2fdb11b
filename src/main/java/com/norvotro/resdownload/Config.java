/*
 * Bundles the shared settings every download and video task reads: file naming through
 * SimpleFileNameGenerator, a disk usage cap, database-backed source metadata, the cache root
 * directory and the Android context.
 */
package com.norvotro.resdownload;

import android.content.Context;

import com.danikula.videocache.file.DiskUsage;
import com.danikula.videocache.file.FileNameGenerator;
import com.danikula.videocache.sourcestorage.SourceInfoStorage;

/**
 * 默认使用TotalSizeLruDiskUsage，缓存上限1GB
 */

public class Config {
    // 1 Gb for cache
    private static final int MAX_CACHE_SIZE = 1024 * 1024 * 1024;
    final FileNameGenerator nameGenerator;
    final DiskUsage diskUsage;
    final SourceInfoStorage sourceInfoStorage;
    final String rootPath;
    final Context context;

    public Config(String rootPath, Context context) {
        nameGenerator = new SimpleFileNameGenerator();
        diskUsage = new TotalSizeLruDiskUsage(MAX_CACHE_SIZE);
        this.rootPath = rootPath;
        this.context = context;
        this.sourceInfoStorage = new DatabaseSourceInfoStorage(context);
    }

}
