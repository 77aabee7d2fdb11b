package com.norvotro.resdownloadv3.cache;

import com.norvotro.resdownloadv3.DiskUsage;

/**
 * The download layer's LRU cache directory of at most maxSize bytes, as a v3 {@link DiskUsage}.
 */
public class TotalSizeLruDiskUsage extends com.norvotro.resdownload.TotalSizeLruDiskUsage implements DiskUsage {

    public TotalSizeLruDiskUsage(long maxSize) {
        super(maxSize);
    }
}
