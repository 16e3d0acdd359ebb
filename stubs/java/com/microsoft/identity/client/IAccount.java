// Stand-in for MSAL's com.microsoft.identity.client.IAccount: a signed-in account.
package com.microsoft.identity.client;

public interface IAccount {

    /** Identifier that getAccount(String) finds the account by. */
    String getId();

    /** Authority the account signed in through. */
    String getAuthority();

    String getUsername();
}
