/*
 * Implements Cache on one RandomAccessFile and keeps its state in the file name: a ".download"
 * suffix means partial and is opened "rw"; any other name means complete and is opened "r". All
 * methods except touch are synchronized, so each seek and its read or write happen together, and
 * readers and the appender do not move each other's file pointer. complete closes the file,
 * renames it and reopens it read-only; clear turns a complete file back into an empty partial one.
 */
package com.norvotro.resdownload;

import com.danikula.videocache.file.DiskUsage;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A {@link Cache} in one file. While partial the data sits in "&lt;name&gt;.download"; complete()
 * renames it to the file asked for, which from then on is read-only. Each close and completion
 * touches the file in the {@link DiskUsage}.
 */
public class FileCache implements Cache {
    private static final String TEMP_POSTFIX = ".download";

    private final DiskUsage diskUsage;
    private File file;
    private RandomAccessFile dataFile;

    public FileCache(File file, DiskUsage diskUsage) throws AgDownloadException {
        this.diskUsage = diskUsage;
        File directory = file.getParentFile();
        if (directory != null && !directory.exists() && !directory.mkdirs()) {
            throw new AgDownloadException("Can't create the cache directory " + directory);
        }
        // An existing file at the requested path counts as complete. Otherwise the partial file is
        // opened, or created if absent; "rw" does not truncate, so bytes left from an earlier run
        // are kept.
        boolean completed = file.exists();
        this.file = completed ? file : new File(directory, file.getName() + TEMP_POSTFIX);
        try {
            dataFile = new RandomAccessFile(this.file, completed ? "r" : "rw");
        } catch (IOException e) {
            throw new AgDownloadException("Error using file " + this.file + " as cache", e);
        }
    }

    @Override
    public synchronized long available() throws AgDownloadException {
        try {
            // For a partial file, this is the number of bytes downloaded so far.
            return dataFile.length();
        } catch (IOException e) {
            throw new AgDownloadException("Error reading the length of " + file, e);
        }
    }

    @Override
    public synchronized int read(byte[] buffer, long offset, int length) throws AgDownloadException {
        try {
            dataFile.seek(offset);
            // Returns -1 at or past the end and may return fewer than length bytes.
            return dataFile.read(buffer, 0, length);
        } catch (IOException e) {
            throw new AgDownloadException("Error reading " + length + " bytes at " + offset + " from " + file, e);
        }
    }

    @Override
    public synchronized void append(byte[] data, int length) throws AgDownloadException {
        if (isCompleted()) {
            throw new AgDownloadException("Can't append to the completed cache " + file);
        }
        try {
            // Seeks to the end before each write, because reads move the shared file pointer.
            dataFile.seek(dataFile.length());
            dataFile.write(data, 0, length);
        } catch (IOException e) {
            throw new AgDownloadException("Error writing " + length + " bytes to " + file, e);
        }
    }

    @Override
    public synchronized void close() throws AgDownloadException {
        try {
            dataFile.close();
        } catch (IOException e) {
            throw new AgDownloadException("Error closing " + file, e);
        }
        touch();
    }

    @Override
    public synchronized void complete() throws AgDownloadException {
        if (isCompleted()) {
            return;
        }
        close();
        String name = file.getName();
        // Strips the suffix; for example, "a.mp4.download" becomes "a.mp4".
        File completed = new File(file.getParentFile(), name.substring(0, name.length() - TEMP_POSTFIX.length()));
        // If the rename fails, file still names the partial file.
        if (!file.renameTo(completed)) {
            throw new AgDownloadException("Error renaming " + file + " to " + completed);
        }
        file = completed;
        try {
            // Reopened read-only; from now on isCompleted is true, so append refuses to write.
            dataFile = new RandomAccessFile(file, "r");
        } catch (IOException e) {
            throw new AgDownloadException("Error opening " + file + " after completion", e);
        }
        touch();
    }

    /**
     * Empties a partial cache, so the download starts again from its first byte.
     */
    public synchronized void clear() throws AgDownloadException {
        try {
            // A complete file is deleted and replaced by an empty partial file named with the
            // suffix; a partial file is truncated in place.
            if (isCompleted()) {
                dataFile.close();
                if (!file.delete()) {
                    throw new AgDownloadException("Error deleting " + file);
                }
                file = new File(file.getParentFile(), file.getName() + TEMP_POSTFIX);
                dataFile = new RandomAccessFile(file, "rw");
            }
            dataFile.setLength(0);
        } catch (IOException e) {
            throw new AgDownloadException("Error clearing " + file, e);
        }
    }

    @Override
    public synchronized boolean isCompleted() {
        return !file.getName().endsWith(TEMP_POSTFIX);
    }

    @Override
    public void touch() throws AgDownloadException {
        try {
            diskUsage.touch(file);
        } catch (IOException e) {
            throw new AgDownloadException("Error touching " + file, e);
        }
    }

    @Override
    public synchronized File getFile() {
        return file;
    }
}
