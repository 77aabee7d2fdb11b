/*
 * Checked exception for too little usable storage space, built from a message or a cause.
 */
package com.norvotro.core.storage.exception;

public class NoFreeSpaceException extends Exception {

	public NoFreeSpaceException(String msg) {
		super(msg);
	}

	public NoFreeSpaceException(Throwable throwable) {
		super(throwable);
	}
}
