/*
 * Unchecked exception derived from CoreClientErrorException, with no fields or overrides beyond
 * forwarding constructors. Each overload requires a GeneralError or an error message and code
 * pair; none accepts only a detail message or a cause.
 */
package com.renmevan.microservice.core.error;

public class CoreUnauthorizedException extends CoreClientErrorException {

  private static final long serialVersionUID = 1L;

  public CoreUnauthorizedException(GeneralError error) {
    super(error);
  }
  
  public CoreUnauthorizedException(GeneralError error, String detailMessage) {
    super(error, detailMessage);
  }
  
  public CoreUnauthorizedException(GeneralError error, String detailMessage, Throwable cause) {
    super(error, detailMessage, cause);
  }
  
  public CoreUnauthorizedException(GeneralError error, Throwable cause) {
    super(error, cause);
  }
  
  /**
   * Message precedes code here; CoreClientErrorException flips them into code-then-message order
   * for GeneralError.
   */
  public CoreUnauthorizedException(String errorMessage, String errorCode) {
    super(errorMessage, errorCode);
  }
  
  public CoreUnauthorizedException(String errorMessage, String errorCode, String detailMessage) {
    super(errorMessage, errorCode, detailMessage);
  }
  
  public CoreUnauthorizedException(String errorMessage, String errorCode, String detailMessage, Throwable cause) {
    super(errorMessage, errorCode, detailMessage, cause);
  }
  
  public CoreUnauthorizedException(String errorMessage, String errorCode, Throwable cause) {
    super(errorMessage, errorCode, cause);
  }
}
