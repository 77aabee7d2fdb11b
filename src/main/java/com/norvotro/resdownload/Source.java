package com.norvotro.resdownload;

/**
 * A source for reading data from it (its contents and length).
 */
public interface Source {

    int read(byte[] buffer) throws AgDownloadException;

    /**
     * Opens the source starting at the given byte offset.
     */
    void open(long offset) throws AgDownloadException;

    long length() throws AgDownloadException;

    void close() throws AgDownloadException;

    String getMime() throws AgDownloadException;

}
