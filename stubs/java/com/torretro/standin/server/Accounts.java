// Stand-in for the app's three servers (not reachable here): customer accounts, their devices and
// entitlements, and who a request's bearer token belongs to.
package com.torretro.standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class Accounts {

    /** One entitlement: a named set of product codes with an expiry. */
    static final class Entitlement {
        final String id;
        final String displayName;
        final long expiresAtMs;
        final List<String> products;

        Entitlement(String id, String displayName, long expiresAtMs, List<String> products) {
            this.id = id;
            this.displayName = displayName;
            this.expiresAtMs = expiresAtMs;
            this.products = products;
        }

        boolean expired() {
            return expiresAtMs <= System.currentTimeMillis();
        }
    }

    static final class Account {
        final String email;
        String password;
        String firstName;
        String lastName;
        String country;
        String customerId;
        boolean sso;
        String identityProvider;
        int deviceLimit;
        boolean autoRenewal;
        JsonObject profile = new JsonObject();
        final List<Entitlement> entitlements = new ArrayList<>();
        final Set<String> devices = new LinkedHashSet<>();
        final List<JsonObject> policyAcceptances = new ArrayList<>();
        String selectedEntitlement;
        /** Set for in-app-purchase customers: the store's purchase token. */
        String iapTransactionId;
        String iapProductId;

        Account(String email) {
            this.email = email;
        }

        boolean isIap() {
            return iapTransactionId != null;
        }

        String name() {
            return ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim();
        }

        /** The entitlements that count now: the selected one, or all when none is selected. */
        synchronized List<Entitlement> current() {
            if (selectedEntitlement != null) {
                for (Entitlement e : entitlements) {
                    if (e.id.equals(selectedEntitlement)) {
                        return List.of(e);
                    }
                }
            }
            return new ArrayList<>(entitlements);
        }

        /** Product code to its latest expiry among the current entitlements. */
        Map<String, Long> products() {
            Map<String, Long> out = new LinkedHashMap<>();
            for (Entitlement e : current()) {
                for (String p : e.products) {
                    out.merge(p, e.expiresAtMs, Math::max);
                }
            }
            return out;
        }

        /** True when a current, unexpired entitlement holds the product. */
        boolean entitledTo(String productCode) {
            Long exp = products().get(productCode);
            return exp != null && exp > System.currentTimeMillis();
        }
    }

    private final Map<String, Account> byEmail = new LinkedHashMap<>();
    private final Map<String, Account> byDevice = new LinkedHashMap<>();
    private final byte[] signingKey;

    Accounts(byte[] signingKey) {
        this.signingKey = signingKey;
    }

    synchronized void load(JsonElement data) {
        for (JsonElement e : data.getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            Account a = new Account(Json.str(o, "email"));
            a.password = Json.str(o, "password");
            a.firstName = Json.str(o, "firstName", "");
            a.lastName = Json.str(o, "lastName", "");
            a.country = Json.str(o, "country", "US");
            a.customerId = Json.str(o, "customerId", "C-" + Math.abs(a.email.hashCode()));
            a.sso = Json.bool(o, "sso", false);
            a.identityProvider = Json.str(o, "identityProvider");
            a.deviceLimit = (int) Json.num(o, "deviceLimit", 3);
            a.autoRenewal = Json.bool(o, "autoRenewal", false);
            a.iapTransactionId = Json.str(o, "iapTransactionId");
            a.iapProductId = Json.str(o, "iapProductId");
            if (Json.obj(o, "profile") != null) {
                a.profile = Json.obj(o, "profile");
            }
            for (JsonElement ent : Json.arr(o, "entitlements")) {
                JsonObject eo = ent.getAsJsonObject();
                a.entitlements.add(new Entitlement(Json.str(eo, "entitlement"), Json.str(eo, "displayName"),
                        endOfDay(Json.str(eo, "expiration")), Json.strings(eo, "products")));
            }
            for (String d : Json.strings(o, "devices")) {
                register(a, d);
            }
            byEmail.put(a.email.toLowerCase(Locale.ROOT), a);
        }
    }

    static long endOfDay(String isoDate) {
        return LocalDate.parse(isoDate).plusDays(1).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli() - 1;
    }

    synchronized Account find(String email) {
        return email == null ? null : byEmail.get(email.trim().toLowerCase(Locale.ROOT));
    }

    synchronized Account byDevice(String deviceId) {
        return deviceId == null ? null : byDevice.get(deviceId);
    }

    synchronized Account byIapToken(String token) {
        for (Account a : byEmail.values()) {
            if (token != null && token.equals(a.iapTransactionId)) {
                return a;
            }
        }
        return null;
    }

    synchronized void add(Account a) {
        byEmail.put(a.email.toLowerCase(Locale.ROOT), a);
    }

    synchronized void register(Account a, String deviceId) {
        a.devices.add(deviceId);
        byDevice.put(deviceId, a);
    }

    synchronized void unregister(Account a, String deviceId) {
        a.devices.remove(deviceId);
        byDevice.remove(deviceId);
    }

    synchronized void unregisterAll(Account a) {
        for (String d : a.devices) {
            byDevice.remove(d);
        }
        a.devices.clear();
    }

    static String newDeviceId() {
        return UUID.randomUUID().toString().toUpperCase(Locale.ROOT);
    }

    /** The claims of the first bearer token on the request that is signed with the app's key. */
    JsonObject claims(Req r) {
        for (String header : r.headers("Authorization")) {
            for (String value : header.split(",")) {
                String v = value.trim();
                if (v.regionMatches(true, 0, "Bearer ", 0, 7)) {
                    JsonObject claims = Jwt.verify(v.substring(7).trim(), signingKey);
                    if (claims != null) {
                        return claims;
                    }
                }
            }
        }
        return null;
    }

    /**
     * The account a request's bearer token stands for, or null. Single-sign-on tokens (claim
     * "idp") name the account by email; the app's own tokens name a registered device (claim
     * "deviceId"), or for in-app-purchase customers the purchase (claim "transactionId").
     */
    Account authenticate(Req r) {
        JsonObject c = claims(r);
        if (c == null) {
            return null;
        }
        if (c.has("idp")) {
            Account a = find(Json.str(c, "email"));
            return a != null && a.sso ? a : null;
        }
        Account a = byDevice(Json.str(c, "deviceId"));
        if (a != null) {
            return a;
        }
        String tx = Json.str(c, "transactionId");
        String type = Json.str(c, "subscriptionType", "");
        return tx != null && !tx.isEmpty() && type.contains("G") ? byIapToken(tx) : null;
    }
}
