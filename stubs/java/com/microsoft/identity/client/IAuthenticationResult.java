// Stand-in for MSAL's com.microsoft.identity.client.IAuthenticationResult: a token and its account.
package com.microsoft.identity.client;

import java.util.Date;

public interface IAuthenticationResult {

    String getAccessToken();

    Date getExpiresOn();

    IAccount getAccount();
}
