/*
 * Holds per-database token state: a device id taken from the account manager, a database code, a
 * token string and an expiration value. The token and expiration are changed only through the
 * protected setters, which subclasses or classes in the same package call.
 */
package com.torretro.android.core.service.update;

import com.torretro.android.core.model.LexiApplication;

public class TokenManager {

    private LexiApplication application;
    private String deviceId;
    private String databaseCode;
    private String token;
    private long expirationDate;

    /**
     * The device id is read once here, so the account manager must be non-null when this is built,
     * and a device id assigned later is not seen by this instance.
     */
    public TokenManager(LexiApplication application, String dbcode) {
        this.deviceId = application.getAccountManager().getDeviceId();
        this.databaseCode = dbcode;
        this.application = application;
    }

    protected void setToken(String newToken) {
        this.token = newToken;
    }

    protected void setExpirationDate(long expDate) {
        this.expirationDate = expDate;
    }

    private boolean isTokenExpired() {
        return false;
    }

    private boolean isTokenInvalid() {
        return false;
    }

    protected String buildPostBody() throws UpdateException {
        String result = null;
        return result;
    }

    protected String getServerResponse(String url, String body) throws UpdateException {
        String responseJson = null;
        return responseJson;
    }

    private void processJsonResponse(String jsonResponse) throws UpdateException {
    }

    protected void generateNewToken() throws UpdateException {
    }

    public String getToken() throws UpdateException {
        return null;
    }
}
