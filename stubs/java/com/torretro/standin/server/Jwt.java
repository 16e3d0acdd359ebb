// Stand-in for the app's three servers (not reachable here): HS256 JSON Web Tokens, as the app's
// TokenUtils (jjwt, HS256 with the gateway signing key) creates them.
package com.torretro.standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class Jwt {
    private Jwt() {
    }

    /** The key the app builds with Keys.hmacShaKeyFor(Decoders.BASE64URL.decode(text)). */
    static byte[] key(String base64Url) {
        return Base64.getUrlDecoder().decode(base64Url.trim());
    }

    /**
     * Returns the claims when the token is an HS256 token signed with the key and not past its
     * "exp" (seconds); otherwise null.
     */
    static JsonObject verify(String token, byte[] key) {
        if (token == null) {
            return null;
        }
        String[] parts = token.trim().split("\\.");
        if (parts.length != 3) {
            return null;
        }
        try {
            JsonElement header = Json.parse(new String(decode(parts[0]), StandardCharsets.UTF_8));
            if (!header.isJsonObject() || !"HS256".equals(Json.str(header.getAsJsonObject(), "alg"))) {
                return null;
            }
            byte[] expected = hmac(key, parts[0] + "." + parts[1]);
            if (!MessageDigest.isEqual(expected, decode(parts[2]))) {
                return null;
            }
            JsonElement claims = Json.parse(new String(decode(parts[1]), StandardCharsets.UTF_8));
            if (!claims.isJsonObject()) {
                return null;
            }
            long exp = Json.num(claims.getAsJsonObject(), "exp", Long.MAX_VALUE / 1000);
            if (exp * 1000 < System.currentTimeMillis()) {
                return null;
            }
            return claims.getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String sign(JsonObject claims, byte[] key) {
        JsonObject header = new JsonObject();
        header.addProperty("alg", "HS256");
        header.addProperty("typ", "JWT");
        String head = encode(Json.toJson(header).getBytes(StandardCharsets.UTF_8));
        String body = encode(Json.toJson(claims).getBytes(StandardCharsets.UTF_8));
        return head + "." + body + "." + encode(hmac(key, head + "." + body));
    }

    private static byte[] hmac(byte[] key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(data.getBytes(StandardCharsets.US_ASCII));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] decode(String s) {
        return Base64.getUrlDecoder().decode(s);
    }

    private static String encode(byte[] b) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }
}
