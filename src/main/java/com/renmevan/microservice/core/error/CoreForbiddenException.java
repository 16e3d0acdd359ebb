/*
 * Subclass of CoreClientErrorException that only forwards constructor arguments to its parent and
 * defines no state or behaviour. Every constructor needs a GeneralError or an error message and
 * code pair; none accepts just a detail message or cause.
 */
package com.renmevan.microservice.core.error;

public class CoreForbiddenException extends CoreClientErrorException {

  private static final long serialVersionUID = 1L;

  public CoreForbiddenException(GeneralError error) {
    super(error);
  }
  
  public CoreForbiddenException(GeneralError error, String detailMessage) {
    super(error, detailMessage);
  }
  
  public CoreForbiddenException(GeneralError error, String detailMessage, Throwable cause) {
    super(error, detailMessage, cause);
  }
  
  public CoreForbiddenException(GeneralError error, Throwable cause) {
    super(error, cause);
  }
  
  /**
   * Message precedes code in these overloads; the parent swaps them into code-then-message order
   * for GeneralError.
   */
  public CoreForbiddenException(String errorMessage, String errorCode) {
    super(errorMessage, errorCode);
  }
  
  public CoreForbiddenException(String errorMessage, String errorCode, String detailMessage) {
    super(errorMessage, errorCode, detailMessage);
  }
  
  public CoreForbiddenException(String errorMessage, String errorCode, String detailMessage, Throwable cause) {
    super(errorMessage, errorCode, detailMessage, cause);
  }
  
  public CoreForbiddenException(String errorMessage, String errorCode, Throwable cause) {
    super(errorMessage, errorCode, cause);
  }
}
