package com.renmevan.microservice.core.error.message;

/**
 * Declares types of custom error message that can be overridden
 */
public enum ErrorFilterType {
	/**
	 * Each constant is a map key in CustomErrorMsgHolder, allowing one custom message per
	 * constant.
	 */
	RETRYABLE, NON_RETRYABLE;
}
