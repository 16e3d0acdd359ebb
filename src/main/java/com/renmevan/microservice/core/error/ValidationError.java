package com.renmevan.microservice.core.error;

import com.renmevan.microservice.core.error.adapter.jaxb.ErrorValueAdapter;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ValidationError", propOrder = { "code", "message", "elementName", "elementValue" })
/**
 * One failed element of a request: the validation code and message, the element's name and the
 * value that was rejected (written as text; arrays element by element).
 */
public class ValidationError {

    @XmlElement(required = true)
    private String code;
    @XmlElement(required = true)
    private String message;
    @XmlElement(required = true)
    private String elementName;
    @XmlJavaTypeAdapter(ErrorValueAdapter.class)
    private Object elementValue;

    // Binding (JAXB, JSON) creates an empty instance and fills its fields.
    public ValidationError() {
    }

    public ValidationError(String code, String message, String elementName, Object elementValue) {
        this.code = code;
        this.message = message;
        this.elementName = elementName;
        this.elementValue = elementValue;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getElementName() {
        return elementName;
    }

    public Object getElementValue() {
        return elementValue;
    }

    @Override
    public String toString() {
        return "ValidationError [code=" + code + ", message=" + message + ", elementName="
                + elementName + ", elementValue=" + elementValue + "]";
    }
}
