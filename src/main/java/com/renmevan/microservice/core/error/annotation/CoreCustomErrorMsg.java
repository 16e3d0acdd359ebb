package com.renmevan.microservice.core.error.annotation;

import com.renmevan.microservice.core.error.message.ErrorFilterType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Declares annotation for custom error message and error type for a fault resource 
 */

@Target({ ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
@Repeatable(CoreCustomErrorMsgs.class)
public @interface CoreCustomErrorMsg {
	// Selects which error kind, retryable or non-retryable, the code and message replace.
	public ErrorFilterType exType(); 
	
	// Runtime retention and @Repeatable let a method declare one entry per type, read by
	// reflection.
	public String errCode(); 

	public String errMsg();
}
