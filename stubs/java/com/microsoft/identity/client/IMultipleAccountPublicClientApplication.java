// Stand-in for MSAL's com.microsoft.identity.client.IMultipleAccountPublicClientApplication: an
// application that keeps several signed-in accounts.
package com.microsoft.identity.client;

import com.microsoft.identity.client.exception.MsalException;

public interface IMultipleAccountPublicClientApplication extends IPublicClientApplication {

    /** The signed-in account with this id (or username), or null. Blocking. */
    IAccount getAccount(String identifier) throws MsalException, InterruptedException;

    void removeAccount(IAccount account, RemoveAccountCallback callback);

    interface RemoveAccountCallback {

        void onRemoved();

        void onError(MsalException exception);
    }
}
