/*
 * Checked exception for failures while saving or sending a draft; Draft.changeState answers it
 * with the upload-failure notification instead of the export one.
 */
package com.norvotro.alligator.publish.exception;

public class UploadFailException extends Exception {
    /**
     * Appended to every message, including the fixed text used when only a cause is given, so
     * getMessage() never returns the bare text passed in.
     */
    private static final String LIBRARY_VERSION = ". Version: 1.0";
    
    public UploadFailException(String message) {
        super(message + LIBRARY_VERSION);
    }
    
    public UploadFailException(String message, Throwable cause) {
        super(message + LIBRARY_VERSION, cause);
    }
    
    public UploadFailException(Throwable cause) {
        super("No explanation error" + LIBRARY_VERSION, cause);
    }
}
