// Stand-in for MSAL's com.microsoft.identity.client.AcquireTokenSilentParameters: what a token
// request without user interface asks for: the account, whether to bypass the cached token, and
// (for the asynchronous form) the callback.
package com.microsoft.identity.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AcquireTokenSilentParameters {

    private final String authority;
    private final List<String> scopes;
    private final IAccount account;
    private final boolean forceRefresh;
    private final SilentAuthenticationCallback callback;

    private AcquireTokenSilentParameters(Builder builder) {
        authority = builder.authority;
        scopes = builder.scopes;
        account = builder.account;
        forceRefresh = builder.forceRefresh;
        callback = builder.callback;
    }

    public String getAuthority() {
        return authority;
    }

    public List<String> getScopes() {
        return scopes;
    }

    public IAccount getAccount() {
        return account;
    }

    public boolean getForceRefresh() {
        return forceRefresh;
    }

    public SilentAuthenticationCallback getCallback() {
        return callback;
    }

    public static class Builder {
        private String authority;
        private List<String> scopes = Collections.emptyList();
        private IAccount account;
        private boolean forceRefresh;
        private SilentAuthenticationCallback callback;

        public Builder fromAuthority(String authority) {
            this.authority = authority;
            return this;
        }

        public Builder withScopes(List<String> scopes) {
            this.scopes = new ArrayList<>(scopes);
            return this;
        }

        public Builder forAccount(IAccount account) {
            this.account = account;
            return this;
        }

        public Builder forceRefresh(boolean forceRefresh) {
            this.forceRefresh = forceRefresh;
            return this;
        }

        public Builder withCallback(SilentAuthenticationCallback callback) {
            this.callback = callback;
            return this;
        }

        public AcquireTokenSilentParameters build() {
            return new AcquireTokenSilentParameters(this);
        }
    }
}
