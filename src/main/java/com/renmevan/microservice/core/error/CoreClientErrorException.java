/*
 * Middle layer between CoreUncheckedException and the client exception subclasses, offering the
 * full constructor set. Overloads with a GeneralError pass it through, those with a message and
 * code build a new GeneralError, and those with only a detail message or cause leave the error
 * identity null.
 */
package com.renmevan.microservice.core.error;

public class CoreClientErrorException extends CoreUncheckedException {

  private static final long serialVersionUID = 1L;

  public CoreClientErrorException() {
  }
  
  public CoreClientErrorException(GeneralError error) {
    super(error);
  }
  
  public CoreClientErrorException(GeneralError error, String detailMessage) {
    super(error, detailMessage);
  }
  
  public CoreClientErrorException(GeneralError error, String detailMessage, Throwable cause) {
    super(error, detailMessage, cause);
  }
  
  public CoreClientErrorException(GeneralError error, Throwable cause) {
    super(error, cause);
  }
  
  /**
   * Parameters arrive as message then code, but GeneralError is built code first; keep that order
   * when adding overloads.
   */
  public CoreClientErrorException(String errorMessage, String errorCode) {
    super(new GeneralError(errorCode, errorMessage));
  }

  public CoreClientErrorException(String errorMessage, String errorCode, String detailMessage) {
    super(new GeneralError(errorCode, errorMessage), detailMessage);
  }
  
  public CoreClientErrorException(String errorMessage, String errorCode, String detailMessage, Throwable cause) {
    super(new GeneralError(errorCode, errorMessage), detailMessage, cause);
  }
  
  public CoreClientErrorException(String errorMessage, String errorCode, Throwable cause) {
    super(new GeneralError(errorCode, errorMessage), cause);
  }
  
  /**
   * CoreValidationFailedException relies on this and the other GeneralError-free constructors,
   * since it carries validation errors instead.
   */
  public CoreClientErrorException(String detailMessage) {
    super(detailMessage);
  }
  
  public CoreClientErrorException(String detailMessage, Throwable cause) {
    super(detailMessage, cause);
  }
  
  public CoreClientErrorException(Throwable cause) {
    super(cause);
  }
}
