/*
 * Contract for the file-backed store a DownLoadTask writes into: available() gives the resume
 * offset, append adds each chunk at the end, and complete marks the file finished.
 */
package com.norvotro.resdownload;

import java.io.File;

public interface Cache {

    int read(byte[] buffer, long offset, int length) throws AgDownloadException;

    void append(byte[] data, int length) throws AgDownloadException;

    void close() throws AgDownloadException;

    long available() throws AgDownloadException;

    /**
     * 缓存的文件下载完成后调用，标记缓存已完成
     */
    void complete() throws AgDownloadException;

    boolean isCompleted();

    /**
     * 调用该函数会使目标文件变成最新
     */
    void touch() throws AgDownloadException;

    /**
     * 获取缓存的目标文件
     */
    File getFile();
}
