// Stand-in for MSAL's com.microsoft.identity.client.SilentAuthenticationCallback: the result of a
// token request without a user interface.
package com.microsoft.identity.client;

import com.microsoft.identity.client.exception.MsalException;

public interface SilentAuthenticationCallback {

    void onSuccess(IAuthenticationResult authenticationResult);

    void onError(MsalException exception);
}
