/*
 * Unchecked exception under CoreClientErrorException, defining only constructors that delegate
 * directly to the parent. Each one takes a GeneralError or an error message and code pair; unlike
 * the parent, none builds the exception from just a detail message or cause.
 */
package com.renmevan.microservice.core.error;

public class CoreNotFoundException extends CoreClientErrorException {

  private static final long serialVersionUID = 1L;

  public CoreNotFoundException(GeneralError error) {
    super(error);
  }
  
  public CoreNotFoundException(GeneralError error, String detailMessage) {
    super(error, detailMessage);
  }
  
  public CoreNotFoundException(GeneralError error, String detailMessage, Throwable cause) {
    super(error, detailMessage, cause);
  }
  
  public CoreNotFoundException(GeneralError error, Throwable cause) {
    super(error, cause);
  }
  
  /**
   * Message then code here; CoreClientErrorException constructs GeneralError with code first and
   * message second.
   */
  public CoreNotFoundException(String errorMessage, String errorCode) {
    super(errorMessage, errorCode);
  }
  
  public CoreNotFoundException(String errorMessage, String errorCode, String detailMessage) {
    super(errorMessage, errorCode, detailMessage);
  }
  
  public CoreNotFoundException(String errorMessage, String errorCode, String detailMessage, Throwable cause) {
    super(errorMessage, errorCode, detailMessage, cause);
  }
  
  public CoreNotFoundException(String errorMessage, String errorCode, Throwable cause) {
    super(errorMessage, errorCode, cause);
  }
}
