/*
 * Unchecked exception that carries a list of ValidationError entries instead of a GeneralError;
 * every constructor here leaves the inherited GeneralError null and sets only the detail message
 * or cause. The list is created lazily by getValidationErrors, which the add methods and
 * getMessage go through, so errors can be appended after construction. getMessage hands the list
 * and raw detail message to CoreErrorUtil.
 */
package com.renmevan.microservice.core.error;

import com.renmevan.microservice.core.error.util.CoreErrorUtil;

import java.util.ArrayList;
import java.util.List;

public class CoreValidationFailedException extends CoreClientErrorException {

  private static final long serialVersionUID = 1L;
  /**
   * Null until first read through getValidationErrors or replaced by setValidationErrors; toString
   * reads the field directly.
   */
  private List<ValidationError> validationErrors;
  
  public CoreValidationFailedException() {
  }
  
  public CoreValidationFailedException(List<ValidationError> validationErrors) {
    addValidationErrors(validationErrors);
  }
  
  public CoreValidationFailedException(List<ValidationError> validationErrors, String detailMessage) {
    super(detailMessage);
    addValidationErrors(validationErrors);
  }
  
  public CoreValidationFailedException(List<ValidationError> validationErrors, String detailMessage, Throwable cause) {
    super(detailMessage, cause);
    addValidationErrors(validationErrors);
  }
  
  public CoreValidationFailedException(List<ValidationError> validationErrors, Throwable cause) {
    // The cause-only parent chain sets the detail message to the cause's toString when the cause
    // is non-null.
    super(cause);
    addValidationErrors(validationErrors);
  }
  
  public CoreValidationFailedException(ValidationError validationError) {
    addValidationError(validationError);
  }
  
  public CoreValidationFailedException(ValidationError validationError, String detailMessage) {
    super(detailMessage);
    addValidationError(validationError);
  }
  
  public CoreValidationFailedException(ValidationError validationError, String detailMessage, Throwable cause) {
    super(detailMessage, cause);
    addValidationError(validationError);
  }
  
  public CoreValidationFailedException(ValidationError validationError, Throwable cause) {
    super(cause);
    addValidationError(validationError);
  }
	
  public List<ValidationError> getValidationErrors() {
    // Creates and keeps an empty list on demand, so this never returns null, even after
    // setValidationErrors(null).
    if (validationErrors == null) {
      validationErrors = new ArrayList<ValidationError>();
    }
	return validationErrors;
  }
	
  public void addValidationError(ValidationError validationError) {
    if (validationError != null) {
      getValidationErrors().add(validationError);
    }
  }
	
  public void addValidationErrors(List<ValidationError> validationErrors) {
    if (validationErrors != null) {
      // A null list is ignored, but null entries inside a non-null list are copied in.
      getValidationErrors().addAll(validationErrors);
    }
  }
	
  public void setValidationErrors(List<ValidationError> validationErrors) {
    // Stores the given list reference itself, so later calls to addValidationError append to that
    // same list.
    this.validationErrors = validationErrors;
  }
	
  @Override
  public String getMessage() {
    return CoreErrorUtil.getErrorMsg(getValidationErrors(), getDetailMessage());
  }
	
  @Override
  public String getDetailMessage() {
    return super.getDetailMessage();
  }
	
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(this.getClass().getName());
    builder.append(": ");
    builder.append("[");
    builder.append("validationErrors=");
    // Reads the field, not the getter: a bare new CoreValidationFailedException() prints
    // validationErrors=null until getMessage or an add call creates the list.
    builder.append(validationErrors);
    builder.append(", ");
    builder.append("detailMessage=");
    builder.append(this.getDetailMessage());
    builder.append(']');
    return builder.toString();
  }
}
