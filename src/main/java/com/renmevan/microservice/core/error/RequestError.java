/*
 * Carries the error for a failed request in a form JAXB and Jackson can serialize: an error type,
 * a detail object, a timestamp, a dye string and an HTTP status code. The annotations give JSON
 * and XML output the same property order. The timestamp is written as epoch milliseconds through
 * DateAdapter. The validation constructor sets the type to ELEMENT_VALIDATION_FAILED itself, so
 * callers pass only the holder.
 */
package com.renmevan.microservice.core.error;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.renmevan.microservice.core.error.adapter.jaxb.DateAdapter;

import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * JAXB rejects a propOrder that leaves out a mapped field, so any new field must be added to this
 * list, and the Jackson order should be kept matching it.
 */
@JsonPropertyOrder({ "type", "errorDetail", "timestamp", "dye",
		"httpStatusCode" })
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
@XmlType(name = "RequestError", propOrder = { "type", "errorDetail",
		"timestamp", "dye", "httpStatusCode" })
/**
 * Contains error information for a request that failed.
 * The error is split into an error type and an error detail.
 */
public class RequestError {

    @XmlElement(required = true)
    @XmlSchemaType(name = "string")
    private ErrorType type;
    // Declared as the ErrorDetail base type so it can hold either a GeneralError or a
    // ValidationErrorHolder.
    @XmlElement(required = true)
    private ErrorDetail errorDetail;
    @XmlElement(required = true)
    @XmlJavaTypeAdapter(value = DateAdapter.class)
    private Date timestamp;
    // With field access these two are still bound as optional XML elements even though they have
    // no annotation.
    private String dye;
    private int httpStatusCode;
    
    // The no-argument constructor lets JAXB create the object before it fills the fields on
    // unmarshal.
    public RequestError() {
    	
    }
    
    public RequestError(ErrorType type, GeneralError detail, Date timestamp, String dye, int statusCode ) {
    	this.type = type;
		this.errorDetail = detail;
		this.timestamp = timestamp;
		this.dye = dye;
		this.httpStatusCode = statusCode;
    }

    public RequestError(ValidationErrorHolder validationErrorHolder, Date timestamp, String dye, int httpStatusCode ) {
    	this.type = ErrorType.ELEMENT_VALIDATION_FAILED;
    	this.errorDetail = validationErrorHolder;
    	this.timestamp = timestamp;
    	this.dye = dye;
    	this.httpStatusCode = httpStatusCode;
    }
    
    public ErrorType getType() {
        return type;
    }

    public void setType(ErrorType value) {
        this.type = value;
    }

    public ErrorDetail getErrorDetail() {
        return errorDetail;
    }

    public void setErrorDetail(ErrorDetail value) {
        this.errorDetail = value;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date value) {
        this.timestamp = value;
    }

	public String getDye() {
		return dye;
	}

	public void setDye(String dye) {
		this.dye = dye;
	}

	public int getHttpStatusCode() {
		return httpStatusCode;
	}

	public void setHttpStatusCode(int httpStatusCode) {
		this.httpStatusCode = httpStatusCode;
	}

	@Override
	public String toString() {
		return "RequestError [type=" + type + ", errorDetail=" + errorDetail
				+ ", timestamp=" + timestamp + ", dye=" + dye
				+ ", httpStatusCode=" + httpStatusCode + "]";
	}

    
}
