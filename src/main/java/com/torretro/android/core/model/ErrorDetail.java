/*
 * A Gson-mapped holder for a single ValidationErrorHolder, read from and written to the JSON key
 * "validationErrorHolder".
 */
package com.torretro.android.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.renmevan.microservice.core.error.ValidationErrorHolder;

public class ErrorDetail {

	@Expose
	@SerializedName("validationErrorHolder")
	private ValidationErrorHolder validationErrorHolder;

	/**
	 * 
	 * @return The validationErrorHolder
	 */
	public ValidationErrorHolder getValidationErrorHolder() {
		return validationErrorHolder;
	}

	/**
	 * 
	 * @param validationErrorHolder
	 *            The validationErrorHolder
	 */
	public void setValidationErrorHolder(ValidationErrorHolder validationErrorHolder) {
		this.validationErrorHolder = validationErrorHolder;
	}

}
