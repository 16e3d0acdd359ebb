package com.renmevan.microservice.core.error.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Declares wrapper custom error messages for a fault resource 
 */

@Target({ ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface CoreCustomErrorMsgs {
    // This is the container required by @Repeatable. Several CoreCustomErrorMsg entries on one
    // method are stored here.
    CoreCustomErrorMsg[] value();
}
