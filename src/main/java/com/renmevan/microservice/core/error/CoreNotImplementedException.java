/*
 * Subclass of CoreServerErrorException with no state or overrides; every constructor simply hands
 * its arguments to the parent. Callers must give a GeneralError or an error message and code pair,
 * since no overload accepts only a detail message or a cause.
 */
package com.renmevan.microservice.core.error;

public class CoreNotImplementedException extends CoreServerErrorException {

  private static final long serialVersionUID = 1L;
  
  public CoreNotImplementedException(GeneralError error) {
    super(error);
  }
  
  public CoreNotImplementedException(GeneralError error, String detailMessage) {
    super(error, detailMessage);
  }
  
  public CoreNotImplementedException(GeneralError error, String detailMessage, Throwable cause) {
    super(error, detailMessage, cause);
  }
  
  public CoreNotImplementedException(GeneralError error, Throwable cause) {
    super(error, cause);
  }
  
  /**
   * Parameter order is message, code; the parent reverses this when it builds the GeneralError
   * from them.
   */
  public CoreNotImplementedException(String errorMessage, String errorCode) {
    super(errorMessage, errorCode);
  }
  
  public CoreNotImplementedException(String errorMessage, String errorCode, String detailMessage) {
    super(errorMessage, errorCode, detailMessage);
  }
  
  public CoreNotImplementedException(String errorMessage, String errorCode, String detailMessage, Throwable cause) {
    super(errorMessage, errorCode, detailMessage, cause);
  }
  
  public CoreNotImplementedException(String errorMessage, String errorCode, Throwable cause) {
    super(errorMessage, errorCode, cause);
  }
}
