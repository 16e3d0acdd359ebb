/*
 * Enumerates service failures, each pairing a readable message with a short hyphenated code; both
 * are fixed per constant, as there are no setters.
 */
package com.renmevan.microservice.lexicomp.mobile.edge.model;

public enum MobileEdgeErrorStatus {

	/**
	 * Codes are not unique: this and the next constant share feature-details-unavailable, so only
	 * the message tells the two apart.
	 */
	FEATURE_DETAILS_UNAVAILABLE_EXCEPTION("Features Details Unavailable, try again later","feature-details-unavailable"),
	USER_FEATURE_DETAILS_UNAVAILABLE_EXCEPTION("User Features Details Unavailable, try again later","feature-details-unavailable"),
	EXCEPTION_RETRIEVING_USER_INFO_FOR_DEVICE("Error retrieving user-info for device","error-retrieving-user-info-for-device"),
	EXCEPTION_RETRIEVING_MONOGRAPH_CONTENT("Error retrieving monograph content","error-retrieving-monograph-content"),
	MONOGRAPH_CONTENT_NOT_FOUND("Monograph content not found","monograph-content-not-found"),
	INVALID_POLICY_ACCEPTANCE_MISSING_DOCUMENT_ID("Invalid policy acceptance request missing documentId","invalid-policy-acceptance-missing-documentId"),
	INVALID_POLICY_ACCEPTANCE_MISSING_VERSION("Invalid policy acceptance request missing version","invalid-policy-acceptance-missing-version"),
	ERROR_SERIALIZING_POLICY_ACCEPTANCE("Error serializing policy acceptance","error-serializing-policy-acceptance"),
	ERROR_AUTHORIZING_WITH_LCO("Error authorizing with LCO","error-authorizing-with-lco"),
	ERROR_POSTING_POLICY_ACCEPTANCE("Error while posting policy acceptance","error-posting-policy-acceptance"),
	/**
	 * Carries the generic code not-found, unlike the more specific codes of the other constants.
	 */
	DOWNLOAD_NOT_FOUND("Download not found","not-found"),
	INVALID_URI("URI is invalid","invalid-uri"),
	INVALID_DATASETS_FOR_ENRICHING_TOKEN("datasets are null while enriching token","invalid-datasets-for-enriching-token");
	
	
	
	private MobileEdgeErrorStatus(String message, String code) {
		this.message = message;
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public String getCode() {
		return code;
	}

	/**
	 * Declared after the constructor, which Java allows; the constructor assigns both when each
	 * constant is created, before any getter can run.
	 */
	private String message,code;
}
