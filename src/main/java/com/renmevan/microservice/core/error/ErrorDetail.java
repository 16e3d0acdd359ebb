/*
 * Abstract base for error payloads that carries only serialization metadata. Jackson writes a
 * subtype wrapped in an object keyed by its registered name, generalError or
 * validationErrorHolder; JAXB binds the listed subclasses by field access.
 */
package com.renmevan.microservice.core.error;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

@JsonSubTypes({ @JsonSubTypes.Type(value = GeneralError.class, name = "generalError"), @JsonSubTypes.Type(value = ValidationErrorHolder.class, name = "validationErrorHolder") })
@JsonTypeInfo(include = JsonTypeInfo.As.WRAPPER_OBJECT, use = JsonTypeInfo.Id.NAME)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlSeeAlso(value = { ValidationErrorHolder.class, GeneralError.class })
@XmlType(name = "ErrorDetail")
public abstract class ErrorDetail {

}
