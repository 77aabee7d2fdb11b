/*
 * Checked exception that wraps lower-level failures such as I/O errors or carries a message.
 */
package com.norvotro.mediaprocess.hardcode;

public class MediaProcessException extends Exception {
    public MediaProcessException(String s) {
        super(s);
    }

    public MediaProcessException(Throwable throwable) {
        super(throwable);
    }
}
