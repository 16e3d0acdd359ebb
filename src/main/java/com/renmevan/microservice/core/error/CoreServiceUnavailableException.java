/*
 * Subclass of CoreServerErrorException that contributes only constructors, each passing its
 * arguments unchanged to the parent. Every overload needs either a GeneralError or an error
 * message and code pair, so this exception cannot be constructed from a detail message or cause by
 * itself.
 */
package com.renmevan.microservice.core.error;

public class CoreServiceUnavailableException extends CoreServerErrorException {

  private static final long serialVersionUID = 1L;

  public CoreServiceUnavailableException(GeneralError error) {
    super(error);
  }
  
  public CoreServiceUnavailableException(GeneralError error, String detailMessage) {
    super(error, detailMessage);
  }
  
  public CoreServiceUnavailableException(GeneralError error, String detailMessage, Throwable cause) {
    super(error, detailMessage, cause);
  }
  
  public CoreServiceUnavailableException(GeneralError error, Throwable cause) {
    super(error, cause);
  }
  
  /**
   * Takes message then code; the parent builds the GeneralError with the code first and the
   * message second.
   */
  public CoreServiceUnavailableException(String errorMessage, String errorCode) {
    super(errorMessage, errorCode);
  }
  
  public CoreServiceUnavailableException(String errorMessage, String errorCode, String detailMessage) {
    super(errorMessage, errorCode, detailMessage);
  }
  
  public CoreServiceUnavailableException(String errorMessage, String errorCode, String detailMessage, Throwable cause) {
    super(errorMessage, errorCode, detailMessage, cause);
  }
  
  public CoreServiceUnavailableException(String errorMessage, String errorCode, Throwable cause) {
    super(errorMessage, errorCode, cause);
  }
}
