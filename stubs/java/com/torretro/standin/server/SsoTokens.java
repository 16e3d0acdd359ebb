// Stand-in for the app's three servers (not reachable here): the access tokens of the sign-in
// service (Azure B2C behind MSAL) that the stand-in server accepts.
package com.torretro.standin.server;

import com.google.gson.JsonObject;

/**
 * Issues the access tokens the stand-in server accepts from single-sign-on users: HS256 tokens
 * signed with the same key as the app's own gateway tokens (the app setting
 * couchbaseGatewaySigningKey, also {@link StandinServer#getSigningKey()}), carrying the user's
 * email and the identity provider's domain hint. The MSAL stand-in calls {@link #issue}.
 */
public final class SsoTokens {
    public static final String ISSUER = "https://login.standin.test/b2c/v2.0/";
    /** The system property in which a started server publishes its signing key for the MSAL stand-in. */
    public static final String SIGNING_KEY_PROPERTY = "standin.signingKey";

    private SsoTokens() {
    }

    /**
     * @param signingKey    the base64url key (couchbaseGatewaySigningKey)
     * @param email         the signed-in user's email; the server looks the account up by it
     * @param domainHint    the identity provider's domain hint (claim "idp"); must not be empty
     * @param lifetimeSecs  seconds until the token expires
     */
    public static String issue(String signingKey, String email, String domainHint, long lifetimeSecs) {
        long now = System.currentTimeMillis() / 1000;
        JsonObject claims = new JsonObject();
        claims.addProperty("iss", ISSUER);
        claims.addProperty("sub", email);
        claims.addProperty("email", email);
        claims.addProperty("idp", domainHint == null || domainHint.isEmpty() ? "unknown" : domainHint);
        claims.addProperty("tfp", "B2C_1A_SIGNUP_SIGNIN");
        claims.addProperty("iat", now);
        claims.addProperty("exp", now + lifetimeSecs);
        return Jwt.sign(claims, Jwt.key(signingKey));
    }

    /** The email in a token this class issued, or null when the token is not valid for the key. */
    public static String emailOf(String signingKey, String token) {
        JsonObject claims = Jwt.verify(token, Jwt.key(signingKey));
        return claims == null || !claims.has("idp") ? null : Json.str(claims, "email");
    }
}
