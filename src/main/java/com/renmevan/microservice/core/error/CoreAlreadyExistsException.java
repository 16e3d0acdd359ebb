/*
 * Unchecked exception derived from CoreClientErrorException that adds no state or behaviour; each
 * constructor forwards its arguments unchanged to the matching parent constructor. No constructor
 * here takes only a detail message or a cause, so callers must supply a GeneralError or an error
 * message and code pair.
 */
package com.renmevan.microservice.core.error;

public class CoreAlreadyExistsException extends CoreClientErrorException {

  private static final long serialVersionUID = 1L;

  public CoreAlreadyExistsException(GeneralError error) {
    super(error);
  }
  
  public CoreAlreadyExistsException(GeneralError error, String detailMessage) {
    super(error, detailMessage);
  }
  
  public CoreAlreadyExistsException(GeneralError error, String detailMessage, Throwable cause) {
    super(error, detailMessage, cause);
  }
  
  public CoreAlreadyExistsException(GeneralError error, Throwable cause) {
    super(error, cause);
  }
  
  /**
   * Message comes before code here; the parent builds the GeneralError with the two swapped into
   * code-then-message order.
   */
  public CoreAlreadyExistsException(String errorMessage, String errorCode) {
    super(errorMessage, errorCode);
  }
  
  public CoreAlreadyExistsException(String errorMessage, String errorCode, String detailMessage) {
    super(errorMessage, errorCode, detailMessage);
  }
  
  public CoreAlreadyExistsException(String errorMessage, String errorCode, String detailMessage, Throwable cause) {
    super(errorMessage, errorCode, detailMessage, cause);
  }
  
  public CoreAlreadyExistsException(String errorMessage, String errorCode, Throwable cause) {
    super(errorMessage, errorCode, cause);
  }
}
