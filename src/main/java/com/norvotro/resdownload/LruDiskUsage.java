package com.norvotro.resdownload;

import com.danikula.videocache.file.DiskUsage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the files of a directory within a limit, dropping the least recently used first. A touch
 * marks the file as used now and then trims its directory until {@link #accept} takes what is
 * left.
 */
public abstract class LruDiskUsage implements DiskUsage {

    @Override
    public void touch(File file) throws IOException {
        if (file.exists()) {
            file.setLastModified(System.currentTimeMillis());
        }
        File[] listed = file.getParentFile() == null ? null : file.getParentFile().listFiles();
        if (listed == null) {
            return;
        }
        List<File> files = new ArrayList<>(Arrays.asList(listed));
        Collections.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        long totalSize = 0;
        for (File each : files) {
            totalSize += each.length();
        }
        int totalCount = files.size();
        for (File oldest : files) {
            if (accept(oldest, totalSize, totalCount)) {
                return;
            }
            long size = oldest.length();
            if (!oldest.equals(file) && oldest.delete()) {
                totalSize -= size;
                totalCount--;
            }
        }
    }

    /**
     * Whether the directory may keep totalCount files of totalSize bytes in all; file is the
     * oldest of them, the one dropped next when the answer is no.
     */
    protected abstract boolean accept(File file, long totalSize, int totalCount);
}
