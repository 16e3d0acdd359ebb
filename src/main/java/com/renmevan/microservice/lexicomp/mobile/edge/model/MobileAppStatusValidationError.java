/*
 * Lists request validation failures, each with a message, a code and the header or element it
 * concerns, and turns them into the core library's validation types. addValidationError builds one
 * entry and can grow a caller's list; getCoreValidationFailedException wraps a fresh one-entry
 * list in an exception.
 */
package com.renmevan.microservice.lexicomp.mobile.edge.model;

import com.renmevan.microservice.core.error.CoreValidationFailedException;
import com.renmevan.microservice.core.error.ValidationError;

import java.util.ArrayList;
import java.util.List;

public enum MobileAppStatusValidationError {

	/**
	 * For the header errors the code field holds example input, such as "Ex: 1.0.0", rather than
	 * an identifier.
	 */
	INVALID_APP_TYPE_HEADER("Invalid App Type header","Ex: LOCAL_ANDROID_PHONE or LOCAL_IPHONE etc","X-App-Type"),
	MISSING_APP_VERSION_HEADER("Missing app version header","Ex: 1.0.0","X-App-Version"),
	DEVICE_UNAUTHORIZED("Device Unauthorized","Device Unauthorized","Authorization"),
	AUTHORIZATION_TOKEN_MISSING("Authorization Token Missing","Authorization Token Missing","Authorization"),
	APP_VERSION_REPOT_UNINITIALIZED("App Version repot uninitialized","App Version Exception","AppVersion");
	
	
	private String message,code;
	
	private String elementName;

	private MobileAppStatusValidationError(String message, String code, String elementName) {
		this.message = message;
		this.code = code;
		this.elementName = elementName;
	}

	public String getMessage() {
		return message;
	}

	public String getCode() {
		return code;
	}
	
	

	public String getElementName() {
		return elementName;
	}
	
	/**
	 * Each call builds a new one-entry list, so the exception reports exactly this error with the
	 * given value.
	 */
	public static CoreValidationFailedException getCoreValidationFailedException(MobileAppStatusValidationError error,Object value){
		List<ValidationError> list = addValidationError(new ArrayList<ValidationError>(), error, value);
		return new CoreValidationFailedException(list);
	}
	
	/**
	 * A null list is replaced by a new one; otherwise the entry is appended in place and the same
	 * list returned, so calls can be chained to gather several errors.
	 */
	public static List<ValidationError> addValidationError(List<ValidationError> list,MobileAppStatusValidationError error,Object value){
		if(list==null){
			list = new ArrayList<ValidationError>();
		}
		list.add(new ValidationError(error.getCode(), error.getMessage(), error.getElementName(), value));
		return list;
	}
}
