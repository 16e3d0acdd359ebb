package com.renmevan.microservice.core.error;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ValidationErrorHolder", propOrder = { "errors" })
/**
 * Stores validation error details.
 */
public class ValidationErrorHolder extends ErrorDetail {

    @XmlElement(required = true)
    private List<ValidationError> errors;
    
    public ValidationErrorHolder() {}
    
    // This goes through getErrors() so the list exists before adding. A null argument makes addAll
    // throw NullPointerException.
    public ValidationErrorHolder(List<ValidationError> valErrs) {
        this.getErrors().addAll(valErrs);
    }

    /**
     * Gets list of validation errors, creating it if absent
     * @return the list of validation errors
     */
    public List<ValidationError> getErrors() {
        // The list is created lazily, so getErrors never returns null, even after setErrors(null)
        // or reading input with no errors.
        if (errors == null) {
            errors = new ArrayList<ValidationError>();
        }
        return this.errors;
    }
    
    /**
     * Sets the Collection of validation errors
     * @param valErrors the validation errors
     */
    public void setErrors(List<ValidationError> valErrors) {
    	// The caller's list is stored as is, so later changes on either side are shared.
    	this.errors = valErrors;
    }
    
    /**
     * Adds a ValidationError to the error
     * @param valErr the validation error to add
     */
    public void addValidationError(ValidationError valErr) {
    	this.getErrors().add(valErr);
    }
    
    /**
     * Adds a collection of ValidationErrors to the error
     * @param valErrors the validation errors to add
     */
    public void addValidationErrors(List<ValidationError> valErrors) {
    	this.getErrors().addAll(valErrors);
    }

    @Override
    public String toString() {
        // This reads the field directly, so it prints null if the list was never accessed.
        return "ValidationErrorHolder [errors=" + errors + "]";
    }
}
