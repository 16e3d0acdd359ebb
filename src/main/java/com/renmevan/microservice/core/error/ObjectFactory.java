/*
 * JAXB registry for the error payload types: the no-argument factories create empty RequestError,
 * ValidationErrorHolder, ValidationError and GeneralError instances, and the element factory wraps
 * a RequestError as the requestError element in the core error namespace.
 */
package com.renmevan.microservice.core.error;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

  private final static QName _RequestError_QNAME = new QName("http://www.renmevan.com/core/error", "requestError");

  public ObjectFactory() {
  }

  public RequestError createRequestError() {
    return new RequestError();
  }
  
  public ValidationErrorHolder createValidationErrorHolder() {
    return new ValidationErrorHolder();
  }
  
  public ValidationError createValidationError() {
    return new ValidationError();
  }
  
  public GeneralError createGeneralError() {
    return new GeneralError();
  }

  @XmlElementDecl(namespace = "http://www.renmevan.com/core/error", name = "requestError")
  public JAXBElement<RequestError> createRequestError(RequestError value) {
    // A null scope makes JAXBElement use its global scope, declaring requestError as a top-level
    // element rather than one local to an enclosing type.
    return new JAXBElement<RequestError>(_RequestError_QNAME, RequestError.class, null, value);
  }
}
