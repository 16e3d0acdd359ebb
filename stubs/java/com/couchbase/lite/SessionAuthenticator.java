// Stand-in for Couchbase Lite's SessionAuthenticator (not served by any registry): sends a Sync
// Gateway session ID as the cookie "SyncGatewaySession=<id>".
package com.couchbase.lite;

public final class SessionAuthenticator implements Authenticator {
    private static final String DEFAULT_COOKIE_NAME = "SyncGatewaySession";

    private final String sessionID;

    public SessionAuthenticator(String sessionID) {
        if (sessionID == null) throw new IllegalArgumentException("session ID must not be null");
        this.sessionID = sessionID;
    }

    public String getSessionID() { return sessionID; }

    public String getCookieName() { return DEFAULT_COOKIE_NAME; }
}
