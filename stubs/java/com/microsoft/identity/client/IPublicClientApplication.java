// Stand-in for MSAL's com.microsoft.identity.client.IPublicClientApplication: token requests.
package com.microsoft.identity.client;

import com.microsoft.identity.client.exception.MsalException;

public interface IPublicClientApplication {

    /** Interactive sign-in; the result goes to the parameters' AuthenticationCallback. */
    void acquireToken(AcquireTokenParameters acquireTokenParameters);

    /** Token for a signed-in account; the result goes to the parameters' callback. */
    void acquireTokenSilentAsync(AcquireTokenSilentParameters acquireTokenSilentParameters);

    /** Blocking form of acquireTokenSilentAsync. */
    IAuthenticationResult acquireTokenSilent(AcquireTokenSilentParameters acquireTokenSilentParameters)
            throws MsalException, InterruptedException;

    interface IMultipleAccountApplicationCreatedListener {

        void onCreated(IMultipleAccountPublicClientApplication application);

        void onError(MsalException exception);
    }
}
