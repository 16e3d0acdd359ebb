package com.renmevan.microservice.core.error;

/**
 * Defines the interface to provide information relating to the validation error that has occurred.
 */
public interface ValidationErrorProvider {
	
	/*
	 * Message describing the validation error.
	 */
	public String getMessage();
	
	/**
	 * Return the name of invalid element.
	 * @return the element name
	 */
	public String getElementName();
	
	/* To return validation error code */
	public String getCode();

}
