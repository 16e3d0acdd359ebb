// Stand-in for MSAL's com.microsoft.identity.client.exception.MsalException (Microsoft sign-in
// library; the sign-in service is absent under Robolectric): a failed sign-in or token request,
// with its error code.
package com.microsoft.identity.client.exception;

public class MsalException extends Exception {

    private final String errorCode;

    public MsalException(String errorCode, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return getClass().getName() + ": " + errorCode + ": " + getMessage();
    }
}
