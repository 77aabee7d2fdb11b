/*
 * Checked exception for download failures whose message always ends with a fixed version suffix;
 * the cause-only constructor supplies a generic message.
 */
package com.norvotro.resdownloadv3.exception;

/**
 * 自定义异常
 */
public class AgDownloadException extends Exception {
    private static final String LIBRARY_VERSION = ". Version: 1.0";

    public AgDownloadException(String message) {
        super(message + LIBRARY_VERSION);
    }

    public AgDownloadException(String message, Throwable cause) {
        super(message + LIBRARY_VERSION, cause);
    }

    public AgDownloadException(Throwable cause) {
        super("No explanation error" + LIBRARY_VERSION, cause);
    }
}
