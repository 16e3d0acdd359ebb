/*
 * Keeps at most one GeneralError for each ErrorFilterType, built from a code and a message.
 * Setting a type again replaces its entry, and looking up a type that was never set returns null.
 */
package com.renmevan.microservice.core.error.message;

import com.renmevan.microservice.core.error.GeneralError;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps the GeneralError to ErrorFilterType
 */
public class CustomErrorMsgHolder {
	private final Map<ErrorFilterType, GeneralError> errMsgMap = new HashMap<ErrorFilterType, GeneralError>();   
	
	public GeneralError getGeneralError(ErrorFilterType exType) {
		return errMsgMap.get(exType);
	}
	
	public void setErrorCodeAndMsg(ErrorFilterType exType, String errCode, String errMsg) {
		errMsgMap.put(exType, new GeneralError(errCode,errMsg));
	}	

}
