/*
 * Unchecked exception under CoreClientErrorException with no fields or overrides of its own; each
 * constructor passes its arguments straight to the parent. Every overload requires either a
 * GeneralError or an error message and code, so there is no detail-only or cause-only form.
 */
package com.renmevan.microservice.core.error;

public class CoreBadRequestException extends CoreClientErrorException {

  private static final long serialVersionUID = 1L;

  public CoreBadRequestException(GeneralError error) {
    super(error);
  }
  
  public CoreBadRequestException(GeneralError error, String detailMessage) {
    super(error, detailMessage);
  }
  
  public CoreBadRequestException(GeneralError error, String detailMessage, Throwable cause) {
    super(error, detailMessage, cause);
  }
  
  public CoreBadRequestException(GeneralError error, Throwable cause) {
    super(error, cause);
  }
  
  /**
   * Argument order is message then code; CoreClientErrorException reverses them when it creates
   * the GeneralError.
   */
  public CoreBadRequestException(String errorMessage, String errorCode) {
    super(errorMessage, errorCode);
  }
  
  public CoreBadRequestException(String errorMessage, String errorCode, String detailMessage) {
    super(errorMessage, errorCode, detailMessage);
  }
  
  public CoreBadRequestException(String errorMessage, String errorCode, String detailMessage, Throwable cause) {
    super(errorMessage, errorCode, detailMessage, cause);
  }
  
  public CoreBadRequestException(String errorMessage, String errorCode, Throwable cause) {
    super(errorMessage, errorCode, cause);
  }
}
