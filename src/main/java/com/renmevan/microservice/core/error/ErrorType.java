package com.renmevan.microservice.core.error;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * The kind of failure a RequestError reports. CoreErrorUtil maps each one to its Core*Exception;
 * ELEMENT_VALIDATION_FAILED goes with a ValidationErrorHolder, every other type with a
 * GeneralError.
 */
@XmlType(name = "ErrorType")
@XmlEnum
public enum ErrorType {

    UNKNOWN,
    REDIRECTION,
    CLIENT_ERROR,
    BAD_REQUEST,
    UNAUTHORIZED,
    FORBIDDEN,
    NOT_FOUND,
    ALREADY_EXISTS,
    INVALID_STATE,
    ELEMENT_VALIDATION_FAILED,
    SERVER_ERROR,
    INTERNAL_SERVER_ERROR,
    NOT_IMPLEMENTED,
    SERVICE_UNAVAILABLE
}
