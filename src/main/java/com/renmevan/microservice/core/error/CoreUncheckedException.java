/*
 * Abstract base of the unchecked exception hierarchy, pairing the standard Throwable detail
 * message and cause with an optional GeneralError. getMessage combines both through CoreErrorUtil,
 * getDetailMessage exposes the raw Throwable message, and toString prints code, error message and
 * detail message on one bracketed line.
 */
package com.renmevan.microservice.core.error;

import com.renmevan.microservice.core.error.util.CoreErrorUtil;

public abstract class CoreUncheckedException extends RuntimeException {

  private static final long serialVersionUID = 1L;
  /**
   * Null when built through the no-argument, detail-only or cause-only constructors; it can be
   * replaced at any time through setGeneralError.
   */
  private GeneralError generalError;
  
  public CoreUncheckedException() {
  }
  
  public CoreUncheckedException(GeneralError generalError) {
    this.generalError = generalError;
  }
  
  public CoreUncheckedException(GeneralError generalError, String detailMessage) {
    super(detailMessage);
    this.generalError = generalError;
  }
  
  public CoreUncheckedException(GeneralError generalError, String detailMessage, Throwable cause) {
    super(detailMessage, cause);
    this.generalError = generalError;
  }

  public CoreUncheckedException(GeneralError generalError, Throwable cause) {
    // The cast picks RuntimeException(String, Throwable), so the detail message stays null instead
    // of becoming the cause's toString as RuntimeException(Throwable) would make it.
    super((String) null, cause);
    this.generalError = generalError;
  }
  
  public CoreUncheckedException(String errorMessage, String errorCode) {
    this.generalError = new GeneralError(errorCode, errorMessage);
  }
  
  public CoreUncheckedException(String errorMessage, String errorCode, String detailMessage) {
    super(detailMessage);
    this.generalError = new GeneralError(errorCode, errorMessage);
  }
  
  public CoreUncheckedException(String errorMessage, String errorCode, String detailMessage, Throwable cause) {
    super(detailMessage, cause);
    this.generalError = new GeneralError(errorCode, errorMessage);
  }
  
  public CoreUncheckedException(String errorMessage, String errorCode, Throwable cause) {
    // Unlike the GeneralError-plus-cause constructor, this lets RuntimeException set the detail
    // message to the cause's toString when the cause is non-null.
    super(cause);
    this.generalError = new GeneralError(errorCode, errorMessage);
  }
  
  public CoreUncheckedException(String detailMessage) {
    super(detailMessage);
  }

  public CoreUncheckedException(Throwable cause) {
    super(cause);
  }
  
  public CoreUncheckedException(String detailMessage, Throwable cause) {
    super(detailMessage, cause);
  }
  
  public GeneralError getGeneralError() {
    return generalError;
  }

  public void setGeneralError(GeneralError generalError) {
    this.generalError = generalError;
  }
	
  @Override
  public String getMessage() {
    // Callers of getMessage, and of getLocalizedMessage through its default, see CoreErrorUtil's
    // combined result; getDetailMessage still returns the raw value.
    return CoreErrorUtil.getErrorMsg(generalError, super.getMessage());
  }
	
  public String getDetailMessage() {
    return super.getMessage();
  }
	
  @Override
  public String toString() {
    // Example: a subclass with no GeneralError and detail text x prints its class name followed by
    // ": [errorCode=null, errorMessage=null, detailMessage=x]"; each helper ends its part with a
    // comma and space.
    StringBuilder builder = new StringBuilder();
    builder.append(this.getClass().getName());
    builder.append(": ");
    builder.append("[");
    builder.append(this.resolveErrorCode());
    builder.append(this.resolveErrorMessage());
    builder.append("detailMessage=");
    builder.append(this.getDetailMessage());
    builder.append(']');
    return builder.toString();
  }
	
  private String resolveErrorCode() {
    StringBuilder builder = new StringBuilder();
    if (generalError == null) {
      builder.append("errorCode=null, ");
    } else {
      builder.append("errorCode=");
      builder.append(generalError.getCode());
      builder.append(", ");
    }
    return builder.toString();
  }
	
  private String resolveErrorMessage() {
    StringBuilder builder = new StringBuilder();
    if (generalError == null) {
      builder.append("errorMessage=null, ");
    } else {
      builder.append("errorMessage=");
      builder.append(generalError.getMessage());
      builder.append(", ");
    }
    return builder.toString();
  }
}
