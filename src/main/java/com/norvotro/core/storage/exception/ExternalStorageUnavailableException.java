/*
 * Checked exception for external storage that is not mounted, built from a message or a cause.
 */
package com.norvotro.core.storage.exception;

public class ExternalStorageUnavailableException extends Exception {

	public ExternalStorageUnavailableException(String msg) {
		super(msg);
	}

	public ExternalStorageUnavailableException(Throwable throwable) {
		super(throwable);
	}
}
