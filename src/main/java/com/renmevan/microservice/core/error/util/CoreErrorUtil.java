/*
 * Static helpers that build validation and general errors, turn a received RequestError or an HTTP
 * status code into a typed unchecked exception, choose a log level per exception type, drop cause
 * chains before exceptions are returned outward, and render errors as multi-line text. Both
 * conversion paths look up a target class in a static table filled once in a static initializer.
 * They then create the exception through a reflective constructor call, and any reflection failure
 * is turned into a CoreInternalServerErrorException rather than thrown. The public getErrorMsg
 * overloads format an error object first and then pass the text to a private helper that puts the
 * detail message in front.
 */
package com.renmevan.microservice.core.error.util;

import com.renmevan.microservice.core.error.CoreAlreadyExistsException;
import com.renmevan.microservice.core.error.CoreBadRequestException;
import com.renmevan.microservice.core.error.CoreClientErrorException;
import com.renmevan.microservice.core.error.CoreForbiddenException;
import com.renmevan.microservice.core.error.CoreInternalServerErrorException;
import com.renmevan.microservice.core.error.CoreInvalidStateException;
import com.renmevan.microservice.core.error.CoreNotFoundException;
import com.renmevan.microservice.core.error.CoreNotImplementedException;
import com.renmevan.microservice.core.error.CoreRedirectionException;
import com.renmevan.microservice.core.error.CoreServerErrorException;
import com.renmevan.microservice.core.error.CoreServiceUnavailableException;
import com.renmevan.microservice.core.error.CoreUnauthorizedException;
import com.renmevan.microservice.core.error.CoreUncheckedException;
import com.renmevan.microservice.core.error.CoreValidationFailedException;
import com.renmevan.microservice.core.error.ErrorType;
import com.renmevan.microservice.core.error.GeneralError;
import com.renmevan.microservice.core.error.GeneralErrorProvider;
import com.renmevan.microservice.core.error.RequestError;
import com.renmevan.microservice.core.error.ValidationError;
import com.renmevan.microservice.core.error.ValidationErrorHolder;
import com.renmevan.microservice.core.error.ValidationErrorProvider;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CoreErrorUtil {

    /**
     * Error code given to the internal server error that convert returns when the status code is
     * below 300.
     */
    private static final String INVALID_ATTEMPT_TO_CONVERT_NON_ERROR_HTTP_RESPONSE = "INVALID_ATTEMPT_TO_CONVERT_NON_ERROR_HTTP_RESPONSE";
    private static final Logger LOGGER = LoggerFactory.getLogger(CoreErrorUtil.class);
    /**
     * Fallback text used by buildGeneralError when the provider cannot format its message.
     */
    private static final String DEFAULT_ERROR_MESSAGE = "General Error - no details available";

    /**
     * Appends one ValidationError built from the provider's code, message and element name plus
     * the given value. A null list is replaced by a new ArrayList so callers can start from null,
     * and otherwise the same list is changed in place and returned, so it must be mutable.
     */
    public static List<ValidationError> addValidationError(ValidationErrorProvider messageProvider, Object elementValue, List<ValidationError> errors) {
        if (errors == null) {
            errors = new ArrayList<>();
        }
        errors.add(new ValidationError(messageProvider.getCode(), messageProvider.getMessage(), messageProvider.getElementName(), elementValue));
        return errors;
    }

    public static CoreValidationFailedException buildCoreValidationFailedException(ValidationErrorProvider messageProvider, Object elementValue) {
        ValidationError e = new ValidationError(messageProvider.getCode(), messageProvider.getMessage(), messageProvider.getElementName(), elementValue);
        return new CoreValidationFailedException(e);
    }

    public static CoreValidationFailedException buildCoreValidationFailedException(ValidationErrorProvider messageProvider, Object elementValue, String detailMessage) {
        ValidationError e = new ValidationError(messageProvider.getCode(), messageProvider.getMessage(), messageProvider.getElementName(), elementValue);
        return new CoreValidationFailedException(e, detailMessage);
    }

    public static CoreValidationFailedException buildCoreValidationFailedException(ValidationErrorProvider messageProvider, Object elementValue, String detailMessage, Throwable cause) {
        ValidationError e = new ValidationError(messageProvider.getCode(), messageProvider.getMessage(), messageProvider.getElementName(), elementValue);
        return new CoreValidationFailedException(e, detailMessage, cause);
    }

    public static CoreValidationFailedException buildCoreValidationFailedException(ValidationErrorProvider messageProvider, Object elementValue, Throwable cause) {
        ValidationError e = new ValidationError(messageProvider.getCode(), messageProvider.getMessage(), messageProvider.getElementName(), elementValue);
        // Passes a null detail message so only the validation error and the cause are carried.
        return new CoreValidationFailedException(e, null, cause);
    }

    /**
     * The args are passed to the provider's formatter. Any exception thrown while formatting is
     * logged at warn and replaced by the default message, so a formatting failure does not stop
     * the GeneralError from being built with the provider's code.
     */
    public static GeneralError buildGeneralError(GeneralErrorProvider messageProvider, Object... args) {
        String code = messageProvider.getCode();
        String msg;
        try {
            msg = messageProvider.getFormattedMessage(args);
        } catch (Exception e) {
            LOGGER.warn("Failed to create formatted message", e);
            msg = DEFAULT_ERROR_MESSAGE;
        }
        return new GeneralError(code, msg);
    }
    
    /**
     * EnumMap from ErrorType to the exception class that convert creates. UNKNOWN shares the
     * internal-server-error class with INTERNAL_SERVER_ERROR. ELEMENT_VALIDATION_FAILED is handled
     * by convert before the lookup, because that exception carries a list of errors.
     */
    private static final Map<ErrorType, Class<? extends CoreUncheckedException>> ERROR_TYPE_TO_EXCEPTION_TYPES = new EnumMap<>(ErrorType.class);
    static {
    	ERROR_TYPE_TO_EXCEPTION_TYPES.put(ErrorType.ALREADY_EXISTS,  CoreAlreadyExistsException.class);
    	ERROR_TYPE_TO_EXCEPTION_TYPES.put(ErrorType.BAD_REQUEST,      CoreBadRequestException.class);
    	ERROR_TYPE_TO_EXCEPTION_TYPES.put(ErrorType.CLIENT_ERROR,     CoreClientErrorException.class);
    	ERROR_TYPE_TO_EXCEPTION_TYPES.put(ErrorType.FORBIDDEN,        CoreForbiddenException.class);
    	ERROR_TYPE_TO_EXCEPTION_TYPES.put(ErrorType.INTERNAL_SERVER_ERROR,  CoreInternalServerErrorException.class);
    	ERROR_TYPE_TO_EXCEPTION_TYPES.put(ErrorType.INVALID_STATE,    CoreInvalidStateException.class);
    	ERROR_TYPE_TO_EXCEPTION_TYPES.put(ErrorType.NOT_FOUND,        CoreNotFoundException.class);
    	ERROR_TYPE_TO_EXCEPTION_TYPES.put(ErrorType.NOT_IMPLEMENTED,  CoreNotImplementedException.class);
    	ERROR_TYPE_TO_EXCEPTION_TYPES.put(ErrorType.REDIRECTION,      CoreRedirectionException.class);
    	ERROR_TYPE_TO_EXCEPTION_TYPES.put(ErrorType.SERVER_ERROR,     CoreServerErrorException.class);
    	ERROR_TYPE_TO_EXCEPTION_TYPES.put(ErrorType.SERVICE_UNAVAILABLE,  CoreServiceUnavailableException.class);
    	ERROR_TYPE_TO_EXCEPTION_TYPES.put(ErrorType.ELEMENT_VALIDATION_FAILED,  CoreValidationFailedException.class);
    	ERROR_TYPE_TO_EXCEPTION_TYPES.put(ErrorType.UNAUTHORIZED,     CoreUnauthorizedException.class);
    	ERROR_TYPE_TO_EXCEPTION_TYPES.put(ErrorType.UNKNOWN,          CoreInternalServerErrorException.class);
    }

    /**
     * A null type gives an internal server error with code "error_type_missing". A type that has
     * no entry in the table gives "error_type_unknown". Other types are built reflectively from
     * the request's error detail. A null requestError fails with a NullPointerException on the
     * first check.
     */
    public static CoreUncheckedException convert(RequestError requestError) {
        if (requestError.getType() == null) {
            LOGGER.warn("ErrorType missing from requestError {}", requestError);
            return new CoreInternalServerErrorException("Failed to convert RequestError to core exception.", "error_type_missing");
        }
        if (requestError.getType() == ErrorType.ELEMENT_VALIDATION_FAILED) {
            return buildCoreValidationFailedException(requestError);
        } else {
            Class<? extends CoreUncheckedException> exceptionType = ERROR_TYPE_TO_EXCEPTION_TYPES.get(requestError.getType());
            if (exceptionType == null) {
                LOGGER.warn("Unknown errorType {}", requestError.getType());
                return new CoreInternalServerErrorException("Failed to convert RequestError to core exception.", "error_type_unknown");
            }
            return buildCoreException(requestError, exceptionType);
        }
    }
    
    /**
     * Exact status codes mapped to exception classes. Codes not listed here fall through to the
     * range checks in convert. For example, 409 becomes an invalid-state error, and 502, 503 and
     * 504 all become service-unavailable errors, which logException logs at warn.
     */
    private static final Map<Integer, Class<? extends CoreUncheckedException>> STATUS_TO_EXCEPTION_TYPE = new HashMap<>();
    
    static {
    	STATUS_TO_EXCEPTION_TYPE.put(301, CoreRedirectionException.class);
    	STATUS_TO_EXCEPTION_TYPE.put(307, CoreRedirectionException.class);
    	STATUS_TO_EXCEPTION_TYPE.put(400, CoreBadRequestException.class);
    	STATUS_TO_EXCEPTION_TYPE.put(401, CoreUnauthorizedException.class);
    	STATUS_TO_EXCEPTION_TYPE.put(403, CoreForbiddenException.class);
    	STATUS_TO_EXCEPTION_TYPE.put(404, CoreNotFoundException.class);
    	STATUS_TO_EXCEPTION_TYPE.put(409, CoreInvalidStateException.class);
    	STATUS_TO_EXCEPTION_TYPE.put(500, CoreInternalServerErrorException.class);
    	STATUS_TO_EXCEPTION_TYPE.put(501, CoreNotImplementedException.class);
    	STATUS_TO_EXCEPTION_TYPE.put(502, CoreServiceUnavailableException.class);
    	STATUS_TO_EXCEPTION_TYPE.put(503, CoreServiceUnavailableException.class);
    	STATUS_TO_EXCEPTION_TYPE.put(504, CoreServiceUnavailableException.class);
    }

    /**
     * Examples: 404 is in the table, so it is built as CoreNotFoundException from
     * GeneralError("404", message) and detailMessage. 418 is not in the table and falls in
     * 400–499, so it gives CoreClientErrorException with code "418". 600 has no upper bound check
     * and gives a server error. 200 gives an internal server error that records the status,
     * message and detail message.
     */
    public static CoreUncheckedException convert(int statusCode, String message, String detailMessage) {
    	Class<? extends CoreUncheckedException> exceptionType = STATUS_TO_EXCEPTION_TYPE.get(statusCode);
    	if (exceptionType == null) {
			if (statusCode >= 300 && statusCode < 400) {
				return new CoreRedirectionException(message, String.valueOf(statusCode), detailMessage);
			} else if (statusCode >= 400 && statusCode < 500) {
				return new CoreClientErrorException(message, String.valueOf(statusCode), detailMessage);
			} else if (statusCode >= 500) {
				return new CoreServerErrorException(message, String.valueOf(statusCode), detailMessage);
			} else {
				return new CoreInternalServerErrorException(
						"Invalid attempt to convert a non-error HTTP response to an exception.",
						INVALID_ATTEMPT_TO_CONVERT_NON_ERROR_HTTP_RESPONSE,
						"HTTP status code=" + statusCode + ", message=" + message + ", detailMessage=" + detailMessage);
			}
    	} 
        // Reached only for codes in the table, and needs a public (GeneralError, String)
        // constructor on the mapped class.
        return buildCoreException(exceptionType, statusCode, message, detailMessage);
    }

    // Logs core and non-core exceptions with a level depending on the exception type
    public static void logException(Logger logger, Exception ex) {
        // Service-unavailable is checked before CoreServerErrorException, so if it is also an
        // instance of that type it is still logged at warn rather than error.
        if (ex instanceof CoreServiceUnavailableException) {
            // With one placeholder and the exception as the extra last argument, SLF4J fills the
            // placeholder from ex.toString() and logs ex as the throwable with its stack trace.
            logger.warn("Microservice encountered a retryable server error {}", ex.toString(), ex);
        } else if (ex instanceof CoreServerErrorException) {
            logger.error("Microservice encountered a non-retryable server error {}", ex.toString(), ex);
        } else if (ex instanceof CoreClientErrorException) {
            // The stack trace is logged only when a cause exists, which keeps plain client errors
            // to a single line.
            if (ex.getCause() != null) {
                // Print the stack trace
                logger.info("Microservice encountered a client error {}", ex.toString(), ex);
            } else {
                // Don't print the stack trace
                logger.info("Microservice encountered a client error {}", ex.toString());
            }
        } else {
            // Any exception that is not one of the three checked classes is logged at error with
            // its stack trace.
            logger.error("Unexpected non-core exception type", ex);
        }
    }

    /**
     * An exception without a cause is returned as the same instance. With a cause, validation
     * exceptions are rebuilt from their errors and detail message, and other core exceptions are
     * rebuilt reflectively without the chain. Non-core exceptions are returned unchanged with
     * their cause. The casts select the private overloads, so this method does not call itself
     * again.
     */
    public static Exception convertToExternalForm(Exception ex) {
        if (ex.getCause() == null) {
            return ex;
        }

        if (ex instanceof CoreValidationFailedException) {
            return convertToExternalForm((CoreValidationFailedException) ex);
        } else if (ex instanceof CoreUncheckedException) {
            return convertToExternalForm((CoreUncheckedException) ex);
        } else {
            return ex;
        }
    }

    /**
     * Formats the GeneralError, then puts detailMsg on its own line in front when it is non-empty.
     */
    public static String getErrorMsg(GeneralError genError, String detailMsg) {
        return getErrorMsg(getErrorMsg(genError), detailMsg);
    }

    /**
     * A null genError gives "". Null fields keep their label with an empty value. Example: code
     * "404" and message "Not found" give "Code: 404", a line separator, then "Error Message: Not
     * found".
     */
    public static String getErrorMsg(GeneralError genError) {
        StringBuilder sb = new StringBuilder();
        if(genError != null) {
            sb.append("Code: ");
            if(genError.getCode() != null) {
                sb.append(genError.getCode());
            }
            sb.append(System.lineSeparator());
            sb.append("Error Message: ");
            if(genError.getMessage() != null) {
                sb.append(genError.getMessage());
            }
        }
        return sb.toString();
    }

    public static String getErrorMsg(List<ValidationError> errorList, String detailMsg) {
        return getErrorMsg(getErrorMsg(errorList), detailMsg);
    }

    /**
     * Each error's text is joined with the line separator. An empty list gives "", and a null list
     * fails with a NullPointerException.
     */
    public static String getErrorMsg(List<ValidationError> errorList) {
        return errorList.stream().map(s -> getErrorMsg(s))
                .filter(s -> !s.equals(""))
                .collect(Collectors.joining(System.lineSeparator()));
    }

    /**
     * Writes up to four labelled lines: code, element name, element value and message. A null
     * error still yields the "Error Message: " label alone, and the element value is appended
     * through its string form.
     */
    public static String getErrorMsg(ValidationError validationError) {
        StringBuilder sb = new StringBuilder();
        if(validationError != null) {
            sb.append("Code: ");
            if(validationError.getCode() != null) {
                sb.append(validationError.getCode());
            }
            sb.append(System.lineSeparator());
            sb.append("Element Name: ");
            if(validationError.getElementName() != null) {
                sb.append(validationError.getElementName());
            }
            sb.append(System.lineSeparator());
            sb.append("Element Value: ");
            if(validationError.getElementValue() != null) {
                sb.append(validationError.getElementValue());
            }
            sb.append(System.lineSeparator());
        }
        sb.append("Error Message: ");
        if(validationError != null) {
            if(validationError.getMessage() != null) {
                sb.append(validationError.getMessage());
            }
        }
        return sb.toString();
    }

    public static String getErrorMsg(ValidationError validationError, String detailMsg) {
        return getErrorMsg(getErrorMsg(validationError), detailMsg);
    }
    
    /**
     * Whitespace-only strings count as blank, as well as null and "".
     */
    public static boolean isBlank(String value) {
    	return value == null || value.trim().isEmpty();
    }

    /**
     * Null and non-array input are rejected with a bad-request exception. Primitive arrays such as
     * int[] are not Object[], so each element is read and boxed through java.lang.reflect.Array.
     * For example, int[]{1, 2} becomes "[1, 2]". Nested arrays are printed by Arrays.toString
     * without going into their contents.
     */
    public static String convertArrayToString(Object array) {
        if (array == null || !array.getClass().isArray()) {
            throw new CoreBadRequestException("input must be a non-null array", "INPUT_MUST_BE_NON_NULL_ARRAY");
        }
        
        if (array instanceof Object[]) {
        	return Arrays.toString((Object[])array);
        } else {
        	int length = Array.getLength(array);
        	Object[] objects = new Object[length];
        	for (int i = 0; i < length; ++i) {
        		objects[i] = Array.get(array, i);
        	}
        	return Arrays.toString(objects);
        }
    }
    
    /**
	 * add detailMsg to the beginning of the message if detailMsg is non-null and non-empty
	 */
	private static String getErrorMsg(String message, String detailMsg) {
		// message must be non-null because equals is called on it. When both strings are non-empty
		// the result is detailMsg, a line separator, then message. When only detailMsg is
		// non-empty it replaces the empty message. Otherwise message is returned as given.
		if (detailMsg != null && !detailMsg.equals("") && !message.equals("")) {
			message = detailMsg + System.lineSeparator() + message;
		} else if (detailMsg != null && !detailMsg.equals("")){
			message = detailMsg;
		} else if (message.equals("")){
			message = "";
		}
		return message;
	}
	
	/**
	 * Errors are read only when the detail is a ValidationErrorHolder. A different detail type, a
	 * null list or an empty list all produce the no-argument validation exception.
	 */
	private static CoreUncheckedException buildCoreValidationFailedException(RequestError requestError) {
        List<ValidationError> validationErrors = null;
        if (requestError.getErrorDetail() instanceof ValidationErrorHolder) {
            validationErrors = ((ValidationErrorHolder) requestError.getErrorDetail()).getErrors();
        }

        if (validationErrors == null || validationErrors.isEmpty()) {
            return new CoreValidationFailedException();
        } else {
            return new CoreValidationFailedException(validationErrors);
        }
    }

    /**
     * A detail that is not a GeneralError leads to null being passed to the constructor. Any
     * reflection problem, including a missing public (GeneralError) constructor, which
     * Class.getConstructor reports with NoSuchMethodException, is caught and turned into an
     * internal server error coded "exception_creation_failed".
     */
    private static CoreUncheckedException buildCoreException(RequestError requestError, Class<? extends CoreUncheckedException> exceptionType) {
        try {
            GeneralError error = null;
            if (requestError.getErrorDetail() instanceof GeneralError) {
                error = (GeneralError) requestError.getErrorDetail();
            }
            Constructor<? extends CoreUncheckedException> constructor = exceptionType.getConstructor(GeneralError.class);
            if (constructor != null) {
                return constructor.newInstance(error);
            }
            LOGGER.warn("Failed to find constructor to convert requestError {}", requestError);
            return new CoreInternalServerErrorException("Failed to convert RequestError to core exception.", "unknown_constructor");
        } catch (Exception e) {
            LOGGER.warn("Failed to create exception for requestError {}", requestError);
            return new CoreInternalServerErrorException("Failed to convert RequestError to core exception.", "exception_creation_failed", e);
        }
    }
    
    /**
     * The status code becomes the GeneralError code as a string, for example 404 becomes "404".
     * The class must expose a public (GeneralError, String) constructor, otherwise the catch
     * returns an internal server error.
     */
    private static CoreUncheckedException buildCoreException(Class<? extends CoreUncheckedException> exceptionType, int statusCode, String message, String detailMessage) {
        GeneralError generalError = null;
        try {
            generalError = new GeneralError(String.valueOf(statusCode), message);
            Constructor<? extends CoreUncheckedException> constructor = exceptionType.getConstructor(GeneralError.class, String.class);
            if (constructor != null) {
                return constructor.newInstance(generalError, detailMessage);
            }
            LOGGER.warn("Failed to find constructor to convert generalError {}, detailMessage {}", generalError, detailMessage);
            return new CoreInternalServerErrorException("Failed to convert GeneralError to core exception.", "unknown_constructor");
        } catch (Exception e) {
            LOGGER.warn("Failed to create exception for generalError {}, detailMessage {}", generalError, detailMessage);
            return new CoreInternalServerErrorException("Failed to convert GeneralError to core exception.", "exception_creation_failed", e);
        }
    }

    /**
     * Rebuilds the exception from its validation errors and detail message only, so the cause
     * chain is left out.
     */
    private static CoreValidationFailedException convertToExternalForm(CoreValidationFailedException ex) {
        List<ValidationError> validationErrors = ex.getValidationErrors();
        return new CoreValidationFailedException(validationErrors, ex.getDetailMessage());
    }

    /**
     * Uses the runtime class so the exact subclass is kept in the result. Each core subclass that
     * can carry a cause therefore needs a public (GeneralError, String) constructor.
     */
    private static CoreUncheckedException convertToExternalForm(CoreUncheckedException ex) {
        try {
            // Create an instance of the core exception, removing any exception chain
            Constructor<? extends CoreUncheckedException> constructor = ex.getClass().getConstructor(GeneralError.class, String.class);
            if (constructor != null) {
                return constructor.newInstance(ex.getGeneralError(), ex.getDetailMessage());
            }
            LOGGER.warn("Failed to find constructor for class {}", ex.getClass());
            return new CoreInternalServerErrorException("Failed to convert underlying error to external format.", "unknown_constructor");
        } catch (Exception e) {
            // Unlike the other conversion failures, this one logs the reflection exception with
            // its stack trace.
            LOGGER.warn("Failed to create instance of class {}", ex.getClass(), e);
            return new CoreInternalServerErrorException("Failed to convert underlying error to external format.", "exception_creation_failed", e);
        }
    }

}
