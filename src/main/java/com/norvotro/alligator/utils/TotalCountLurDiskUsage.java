package com.norvotro.alligator.utils;

import com.norvotro.resdownload.LruDiskUsage;

import java.io.File;

/**
 * 指定总缓存数量
 *
 */
public class TotalCountLurDiskUsage extends LruDiskUsage {
    private final int maxCount;

    /**
     * @param maxCount The maxium number of {@link File files} to save to disk.
     */
    public TotalCountLurDiskUsage(int maxCount) {
        this.maxCount = maxCount;
    }

    /**
     * A file is accepted only while totalCount does not exceed maxCount; file and totalSize are
     * not consulted.
     */
    @Override
    protected boolean accept(File file, long totalSize, int totalCount) {
        return totalCount <= maxCount;
    }
}
