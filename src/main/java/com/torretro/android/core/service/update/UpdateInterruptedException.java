package com.torretro.android.core.service.update;

/**
 * Thrown when an update is interrupted.
 */
public class UpdateInterruptedException extends Exception {

	/**
	 * Construct an exception with a message
	 */
	public UpdateInterruptedException(String detailMessage) {
		// Separate from UpdateException, so callers can handle an interruption apart from a failed
		// check.
		super(detailMessage);
	}

	/**
	 * Construct an exception with a wrapper
	 */
	public UpdateInterruptedException(Throwable e) {
		super(e);
	}
	
	/**
	 * Construct an exception with a message and wrapper
	 */
	public UpdateInterruptedException(String detailMessage, Throwable e) {
		super(detailMessage, e);
	}
}
