/*
 * Subclass of CoreClientErrorException that adds nothing beyond constructors, each forwarding its
 * arguments to the parent unchanged. All overloads demand either a GeneralError or an error
 * message and code, so there is no detail-only or cause-only variant here.
 */
package com.renmevan.microservice.core.error;

public class CoreInvalidStateException extends CoreClientErrorException {

  private static final long serialVersionUID = 1L;

  public CoreInvalidStateException(GeneralError error) {
    super(error);
  }
  
  public CoreInvalidStateException(GeneralError error, String detailMessage) {
    super(error, detailMessage);
  }
  
  public CoreInvalidStateException(GeneralError error, String detailMessage, Throwable cause) {
    super(error, detailMessage, cause);
  }
  
  public CoreInvalidStateException(GeneralError error, Throwable cause) {
    super(error, cause);
  }
  
  /**
   * Message is the first parameter and code the second; the parent passes them to GeneralError in
   * the opposite order.
   */
  public CoreInvalidStateException(String errorMessage, String errorCode) {
    super(errorMessage, errorCode);
  }
  
  public CoreInvalidStateException(String errorMessage, String errorCode, String detailMessage) {
    super(errorMessage, errorCode, detailMessage);
  }
  
  public CoreInvalidStateException(String errorMessage, String errorCode, String detailMessage, Throwable cause) {
    super(errorMessage, errorCode, detailMessage, cause);
  }
  
  public CoreInvalidStateException(String errorMessage, String errorCode, Throwable cause) {
    super(errorMessage, errorCode, cause);
  }
}
