/*
 * Unchecked exception that extends CoreClientErrorException and only forwards constructor
 * arguments to it, adding no fields or behaviour. Every overload requires a GeneralError or an
 * error message and code, so none creates the exception from a detail message or cause alone.
 */
package com.renmevan.microservice.core.error;

public class CoreRedirectionException extends CoreClientErrorException {

  private static final long serialVersionUID = 1L;

  public CoreRedirectionException(GeneralError error) {
    super(error);
  }
  
  public CoreRedirectionException(GeneralError error, String detailMessage) {
    super(error, detailMessage);
  }
  
  public CoreRedirectionException(GeneralError error, String detailMessage, Throwable cause) {
    super(error, detailMessage, cause);
  }
  
  public CoreRedirectionException(GeneralError error, Throwable cause) {
    super(error, cause);
  }
  
  /**
   * Message comes first and code second; the parent creates the GeneralError with these two
   * swapped.
   */
  public CoreRedirectionException(String errorMessage, String errorCode) {
    super(errorMessage, errorCode);
  }
  
  public CoreRedirectionException(String errorMessage, String errorCode, String detailMessage) {
    super(errorMessage, errorCode, detailMessage);
  }
  
  public CoreRedirectionException(String errorMessage, String errorCode, String detailMessage, Throwable cause) {
    super(errorMessage, errorCode, detailMessage, cause);
  }
  
  public CoreRedirectionException(String errorMessage, String errorCode, Throwable cause) {
    super(errorMessage, errorCode, cause);
  }
}
