/*
 * Caps the total bytes of a directory: each touch deletes the directory's oldest files until their
 * summed length fits within maxSize.
 */
package com.norvotro.resdownload;

import java.io.File;

/**
 * An LRU cache directory of at most maxSize bytes.
 */
public class TotalSizeLruDiskUsage extends LruDiskUsage {
    private final long maxSize;

    public TotalSizeLruDiskUsage(long maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("Max size must be positive!");
        }
        this.maxSize = maxSize;
    }

    @Override
    protected boolean accept(File file, long totalSize, int totalCount) {
        // An equal total fits: with maxSize 100, a 100-byte total stops the deleting.
        return totalSize <= maxSize;
    }
}
