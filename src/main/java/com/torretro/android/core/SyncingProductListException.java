/*
 * Unchecked exception for product-list sync failures, built from either a message or an underlying
 * cause.
 */
package com.torretro.android.core;

public class SyncingProductListException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public SyncingProductListException(String msg) {
		super(msg);
	}

	public SyncingProductListException(Throwable cause) {
		super(cause);
	}
}
