package com.renmevan.microservice.core.error;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GeneralError", propOrder = { "code", "message" })
/**
 * Error detail for any failure other than element validation: a machine-readable code and a
 * message for people.
 */
public class GeneralError extends ErrorDetail {

    @XmlElement(required = true)
    private String code;
    @XmlElement(required = true)
    private String message;

    // Binding (JAXB, JSON) creates an empty instance and fills its fields.
    public GeneralError() {
    }

    public GeneralError(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "GeneralError [code=" + code + ", message=" + message + "]";
    }
}
