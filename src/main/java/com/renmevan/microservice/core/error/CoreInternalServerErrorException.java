/*
 * Unchecked exception derived from CoreServerErrorException; each constructor delegates unchanged
 * to the parent, and the class adds no fields or overrides. A GeneralError or an error message and
 * code pair is required by every overload, so it cannot be built from a detail message or cause
 * alone.
 */
package com.renmevan.microservice.core.error;

public class CoreInternalServerErrorException extends CoreServerErrorException {

  private static final long serialVersionUID = 1L;

  public CoreInternalServerErrorException(GeneralError error) {
    super(error);
  }
  
  public CoreInternalServerErrorException(GeneralError error, String detailMessage) {
    super(error, detailMessage);
  }
  
  public CoreInternalServerErrorException(GeneralError error, String detailMessage, Throwable cause) {
    super(error, detailMessage, cause);
  }
  
  public CoreInternalServerErrorException(GeneralError error, Throwable cause) {
    super(error, cause);
  }
  
  /**
   * Takes message before code; CoreServerErrorException builds the GeneralError with the order
   * reversed to code then message.
   */
  public CoreInternalServerErrorException(String errorMessage, String errorCode) {
    super(errorMessage, errorCode);
  }
  
  public CoreInternalServerErrorException(String errorMessage, String errorCode, String detailMessage) {
    super(errorMessage, errorCode, detailMessage);
  }
  
  public CoreInternalServerErrorException(String errorMessage, String errorCode, String detailMessage, Throwable cause) {
    super(errorMessage, errorCode, detailMessage, cause);
  }
  
  public CoreInternalServerErrorException(String errorMessage, String errorCode, Throwable cause) {
    super(errorMessage, errorCode, cause);
  }
}
