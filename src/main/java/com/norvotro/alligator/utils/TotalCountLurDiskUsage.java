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
     * A file is accepted only while newFileSize does not exceed maxCount; file and freeSpace are
     * not consulted.
     */
    @Override
    protected boolean accept(File file, long freeSpace, int newFileSize) {
        return newFileSize <= maxCount;
    }
}
