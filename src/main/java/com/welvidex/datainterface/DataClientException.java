/*
 * Abstract checked exception that carries a numeric error code alongside its message, read back
 * through getError.
 */
package com.welvidex.datainterface;

public abstract class DataClientException extends Exception {
	private int error;

	public DataClientException(int error, String detailMessage) {
		super(detailMessage);
		this.error = error;
	}

	public int getError() {
		return error;
	}
}
