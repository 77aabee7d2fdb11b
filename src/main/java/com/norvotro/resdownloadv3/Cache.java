/*
 * Contract for a growing cached resource: data is appended, read back from an offset, checked with
 * available(), and finally marked complete or cleared; getFile exposes the backing file.
 */
package com.norvotro.resdownloadv3;

import com.norvotro.resdownloadv3.exception.AgDownloadException;

import java.io.File;

public interface Cache {

    int read(byte[] buffer, long offset, int length) throws AgDownloadException;

    long available() throws AgDownloadException;

    void append(byte[] data, int length) throws AgDownloadException;

    void close() throws AgDownloadException;

    void complete() throws AgDownloadException;

    boolean isCompleted();

    void clear() throws AgDownloadException;

    File getFile();

    void touch() throws AgDownloadException;
}
