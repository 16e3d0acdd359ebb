package com.renmevan.microservice.lexicomp.mobile.edge.model;

/**
 * 
 * Validation constants for fields validated in Mobile Edge.
 * 
 *
 */
public class MobileEdgeValidationConstants {

	// private constructor: this class holds only static fields and is not
	// instantiated
	private MobileEdgeValidationConstants() {
	}

	/**
	 * Values are human-readable field labels containing spaces, not keys or header names.
	 */
	public static final String LEXI_DATASET = "lexi dataset";

	public static final String FILE_NAME = "database file name";

	public static final String LEXI_MODULE = "lexi module";

}
