// Stand-in for MSAL's com.microsoft.identity.client.PublicClientApplication (Microsoft sign-in
// library; its sign-in service and browser flow are absent under Robolectric). A plain local
// sign-in service: it signs in a stand-in account and hands out opaque tokens.
//
// - The account's username is the "login_hint" authorization query-string parameter of the
//   request, else the username of the request's account (forAccount), else the system property
//   msal.standin.username (default "sso.user@example.test").
// - A username starting with "cancel" makes the request call onCancel; one starting with "fail"
//   makes it call onError with an MsalException (code "invalid_grant").
// - Tokens are the stand-in server's single-sign-on tokens (SsoTokens.issue, with the key the server
//   publishes in the system property standin.signingKey, the "domain_hint" parameter as the identity
//   provider), else "standin-token-<username>-<counter>"; they expire one hour after they are issued.
//   A silent request returns the account's last token while it has more than five minutes left
//   (unless forceRefresh), else a new one; with no signed-in account it fails with
//   MsalUiRequiredException.
// - Accounts live in memory (static, for the process); removeAccount removes one.
// - Callbacks are posted to the main looper, where the real library delivers them. The
//   configuration resource is accepted and not read: no client id or redirect is needed here.
package com.microsoft.identity.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.microsoft.identity.client.exception.MsalException;
import com.microsoft.identity.client.exception.MsalUiRequiredException;
import com.torretro.standin.server.SsoTokens;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class PublicClientApplication implements IMultipleAccountPublicClientApplication {

    public static final String USERNAME_PROPERTY = "msal.standin.username";
    public static final String DEFAULT_USERNAME = "sso.user@example.test";

    private static final long TOKEN_LIFETIME_MS = 60 * 60 * 1000L;
    private static final long REFRESH_MARGIN_MS = 5 * 60 * 1000L;

    /** Signed-in accounts by id. */
    private static final Map<String, Account> ACCOUNTS = new ConcurrentHashMap<>();
    private static final AtomicLong TOKEN_COUNTER = new AtomicLong();

    private PublicClientApplication() {
    }

    public static void createMultipleAccountPublicClientApplication(Context context, int configFileResourceId,
            IPublicClientApplication.IMultipleAccountApplicationCreatedListener listener) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        if (listener == null) {
            throw new IllegalArgumentException("listener is null");
        }
        final PublicClientApplication application = new PublicClientApplication();
        post(() -> listener.onCreated(application));
    }

    @Override
    public void acquireToken(AcquireTokenParameters parameters) {
        final AuthenticationCallback callback = parameters.getCallback();
        if (callback == null) {
            throw new IllegalArgumentException("callback is null");
        }
        String username = parameters.getLoginHint();
        if (username == null && parameters.getAccount() != null) {
            username = parameters.getAccount().getUsername();
        }
        if (username == null || username.isEmpty()) {
            username = System.getProperty(USERNAME_PROPERTY, DEFAULT_USERNAME);
        }
        final String user = username;
        String lower = user.toLowerCase(Locale.ROOT);
        if (lower.startsWith("cancel")) {
            post(callback::onCancel);
            return;
        }
        if (lower.startsWith("fail")) {
            post(() -> callback.onError(new MsalException("invalid_grant", "Sign-in refused for " + user)));
            return;
        }
        Account account = ACCOUNTS.computeIfAbsent(accountId(user), id -> new Account(id, user));
        if (account.authority == null || account.authority.isEmpty()) {
            account.authority = parameters.getAuthority();
        }
        for (Map.Entry<String, String> entry : parameters.getExtraQueryStringParameters()) {
            if ("domain_hint".equals(entry.getKey()) && entry.getValue() != null && !entry.getValue().isEmpty()) {
                account.domainHint = entry.getValue();
            }
        }
        final IAuthenticationResult result = issueToken(account);
        post(() -> callback.onSuccess(result));
    }

    @Override
    public void acquireTokenSilentAsync(AcquireTokenSilentParameters parameters) {
        final SilentAuthenticationCallback callback = parameters.getCallback();
        if (callback == null) {
            throw new IllegalArgumentException("callback is null");
        }
        try {
            final IAuthenticationResult result = acquireTokenSilent(parameters);
            post(() -> callback.onSuccess(result));
        } catch (final MsalException e) {
            post(() -> callback.onError(e));
        }
    }

    @Override
    public IAuthenticationResult acquireTokenSilent(AcquireTokenSilentParameters parameters) throws MsalException {
        IAccount requested = parameters.getAccount();
        Account account = requested == null ? null : ACCOUNTS.get(requested.getId());
        if (account == null) {
            throw new MsalUiRequiredException(MsalUiRequiredException.NO_ACCOUNT_FOUND,
                    "No signed-in account matches the request; sign in interactively.");
        }
        synchronized (account) {
            Result last = account.lastResult;
            if (!parameters.getForceRefresh() && last != null
                    && last.expiresOn.getTime() - System.currentTimeMillis() > REFRESH_MARGIN_MS) {
                return last;
            }
            return issueToken(account);
        }
    }

    @Override
    public IAccount getAccount(String identifier) {
        if (identifier == null) {
            return null;
        }
        Account account = ACCOUNTS.get(identifier);
        if (account != null) {
            return account;
        }
        for (Account candidate : ACCOUNTS.values()) {
            if (candidate.username.equalsIgnoreCase(identifier)) {
                return candidate;
            }
        }
        return null;
    }

    @Override
    public void removeAccount(IAccount account, final RemoveAccountCallback callback) {
        if (account == null) {
            post(() -> callback.onError(new MsalException("invalid_parameter", "The account to remove is null.")));
            return;
        }
        ACCOUNTS.remove(account.getId());
        post(callback::onRemoved);
    }

    private static String accountId(String username) {
        return UUID.nameUUIDFromBytes(("standin:" + username.toLowerCase(Locale.ROOT))
                .getBytes(StandardCharsets.UTF_8)).toString();
    }

    private static Result issueToken(Account account) {
        synchronized (account) {
            String key = System.getProperty(SsoTokens.SIGNING_KEY_PROPERTY);
            String token = key == null ? "standin-token-" + account.username + "-" + TOKEN_COUNTER.incrementAndGet()
                    : SsoTokens.issue(key, account.username, account.domainHint, TOKEN_LIFETIME_MS / 1000);
            Result result = new Result(token, new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS), account);
            account.lastResult = result;
            return result;
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static final class Account implements IAccount {
        final String id;
        final String username;
        volatile String authority;
        volatile String domainHint;
        Result lastResult;

        Account(String id, String username) {
            this.id = id;
            this.username = username;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getAuthority() {
            return authority;
        }

        @Override
        public String getUsername() {
            return username;
        }

        @Override
        public String toString() {
            return "Account{" + username + ", id=" + id + "}";
        }
    }

    private static final class Result implements IAuthenticationResult {
        final String accessToken;
        final Date expiresOn;
        final Account account;

        Result(String accessToken, Date expiresOn, Account account) {
            this.accessToken = accessToken;
            this.expiresOn = expiresOn;
            this.account = account;
        }

        @Override
        public String getAccessToken() {
            return accessToken;
        }

        @Override
        public Date getExpiresOn() {
            return new Date(expiresOn.getTime());
        }

        @Override
        public IAccount getAccount() {
            return account;
        }
    }
}
