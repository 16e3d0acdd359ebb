/*
 * Middle layer between CoreUncheckedException and the server exception subclasses, mirroring the
 * client-side layer constructor for constructor. Overloads with a GeneralError pass it through,
 * those with a message and code create a new GeneralError, and those with only a detail message or
 * cause leave the error identity null.
 */
package com.renmevan.microservice.core.error;

public class CoreServerErrorException extends CoreUncheckedException {

  private static final long serialVersionUID = 1L;

  public CoreServerErrorException() {
  }
  
  public CoreServerErrorException(GeneralError error) {
    super(error);
  }
  
  public CoreServerErrorException(GeneralError error, String detailMessage) {
    super(error, detailMessage);
  }
  
  public CoreServerErrorException(GeneralError error, String detailMessage, Throwable cause) {
    super(error, detailMessage, cause);
  }
  
  public CoreServerErrorException(GeneralError error, Throwable cause) {
    super(error, cause);
  }
	
  /**
   * Parameters are message then code, but GeneralError receives code first; keep this ordering in
   * any new overload.
   */
  public CoreServerErrorException(String errorMessage, String errorCode) {
    super(new GeneralError(errorCode, errorMessage));
  }

  public CoreServerErrorException(String errorMessage, String errorCode, String detailMessage) {
    super(new GeneralError(errorCode, errorMessage), detailMessage);
  }
  
  public CoreServerErrorException(String errorMessage, String errorCode, String detailMessage, Throwable cause) {
    super(new GeneralError(errorCode, errorMessage), detailMessage, cause);
  }
  
  public CoreServerErrorException(String errorMessage, String errorCode, Throwable cause) {
    super(new GeneralError(errorCode, errorMessage), cause);
  }
	
  /**
   * These GeneralError-free constructors leave getGeneralError returning null until
   * setGeneralError is called.
   */
  public CoreServerErrorException(String detailMessage) {
    super(detailMessage);
  }

  public CoreServerErrorException(String detailMessage, Throwable cause) {
    super(detailMessage, cause);
  }

  public CoreServerErrorException(Throwable cause) {
    super(cause);
  }
}
