// Stand-in for MSAL's com.microsoft.identity.client.AuthenticationCallback: the result of an
// interactive token request, which the user may also cancel.
package com.microsoft.identity.client;

public interface AuthenticationCallback extends SilentAuthenticationCallback {

    void onCancel();
}
