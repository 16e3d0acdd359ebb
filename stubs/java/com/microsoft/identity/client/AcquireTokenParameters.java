// Stand-in for MSAL's com.microsoft.identity.client.AcquireTokenParameters: what an interactive
// token request asks for. The stand-in reads the authority, the account, the callback and the
// "login_hint" query-string parameter (the user to sign in).
package com.microsoft.identity.client;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AcquireTokenParameters {

    private final Activity activity;
    private final String authority;
    private final List<String> scopes;
    private final List<Map.Entry<String, String>> extraQueryStringParameters;
    private final Prompt prompt;
    private final IAccount account;
    private final AuthenticationCallback callback;

    private AcquireTokenParameters(Builder builder) {
        activity = builder.activity;
        authority = builder.authority;
        scopes = builder.scopes;
        extraQueryStringParameters = builder.extraQueryStringParameters;
        prompt = builder.prompt;
        account = builder.account;
        callback = builder.callback;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getAuthority() {
        return authority;
    }

    public List<String> getScopes() {
        return scopes;
    }

    public List<Map.Entry<String, String>> getExtraQueryStringParameters() {
        return extraQueryStringParameters;
    }

    public Prompt getPrompt() {
        return prompt;
    }

    public IAccount getAccount() {
        return account;
    }

    public AuthenticationCallback getCallback() {
        return callback;
    }

    /** The value of the last non-blank "login_hint" query-string parameter, or null. */
    String getLoginHint() {
        // Package-private and taken from the query-string list here, unlike MSAL, whose public
        // getLoginHint returns what Builder.withLoginHint set; entries ("login_hint", " x ") then
        // ("login_hint", " ") give "x", since the blank one is skipped and the kept one is
        // trimmed.
        String hint = null;
        for (Map.Entry<String, String> entry : extraQueryStringParameters) {
            if ("login_hint".equals(entry.getKey()) && entry.getValue() != null && !entry.getValue().trim().isEmpty()) {
                hint = entry.getValue().trim();
            }
        }
        return hint;
    }

    /**
     * This builder has no withLoginHint, unlike MSAL's; a hint gets in only as a login_hint
     * query-string entry.
     */
    public static class Builder {
        private Activity activity;
        private String authority;
        private List<String> scopes = Collections.emptyList();
        private List<Map.Entry<String, String>> extraQueryStringParameters = Collections.emptyList();
        private Prompt prompt;
        private IAccount account;
        private AuthenticationCallback callback;

        public Builder startAuthorizationFromActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder fromAuthority(String authority) {
            this.authority = authority;
            return this;
        }

        public Builder withScopes(List<String> scopes) {
            this.scopes = new ArrayList<>(scopes);
            return this;
        }

        /** Copied: later changes to the caller's list do not reach the request. */
        public Builder withAuthorizationQueryStringParameters(List<Map.Entry<String, String>> parameters) {
            this.extraQueryStringParameters = parameters == null
                    ? Collections.<Map.Entry<String, String>>emptyList() : new ArrayList<>(parameters);
            return this;
        }

        public Builder withPrompt(Prompt prompt) {
            this.prompt = prompt;
            return this;
        }

        public Builder forAccount(IAccount account) {
            this.account = account;
            return this;
        }

        public Builder withCallback(AuthenticationCallback callback) {
            this.callback = callback;
            return this;
        }

        public AcquireTokenParameters build() {
            return new AcquireTokenParameters(this);
        }
    }
}
