package com.torretro.android.core.service.update;

/**
 * Thrown when an error is encountered while checking the update server
 * for updates.
 */
public class UpdateException extends Exception {

	/**
	 * Construct an exception with a message
	 */
	public UpdateException(String detailMessage) {
		// Raised for unexpected status codes and wraps transport failures from HttpException.
		super(detailMessage);
	}

	/**
	 * Construct an exception with a wrapper
	 */
	public UpdateException(Throwable e) {
		super(e);
	}
	
	/**
	 * Construct an exception with a message and wrapper
	 */
	public UpdateException(String detailMessage, Throwable e) {
		super(detailMessage, e);
	}
}
