// Stand-in for MSAL's com.microsoft.identity.client.exception.MsalUiRequiredException: a silent
// token request that cannot be served without an interactive sign-in (e.g. no signed-in account).
package com.microsoft.identity.client.exception;

public class MsalUiRequiredException extends MsalException {

    public static final String NO_ACCOUNT_FOUND = "no_account_found";

    public MsalUiRequiredException(String errorCode, String errorMessage) {
        super(errorCode, errorMessage);
    }
}
