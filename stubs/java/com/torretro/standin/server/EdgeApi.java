// Stand-in for the app's edge REST service (services/lexiMobileEdge/..., not reachable here):
// server info, identity providers, user and account info, product lists, MFA, search, content,
// module downloads, kidney dosing tokens, in-app purchases, usage and policy acceptance.
package com.torretro.standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.DeflaterOutputStream;

final class EdgeApi {
    private static final String P = "/services/lexiMobileEdge/";
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd").withZone(ZoneOffset.UTC);
    private static final SecureRandom RANDOM = new SecureRandom();

    private final StandinServer s;
    /** MFA challenges by id: {email, code, expiresMs, attempts}. */
    private final Map<String, JsonObject> challenges = new ConcurrentHashMap<>();
    /** MFA completion ids: {email, used}. */
    private final Map<String, JsonObject> completions = new ConcurrentHashMap<>();
    /** Kidney dosing access tokens: {email, app, expiresMs}. */
    private final Map<String, JsonObject> appTokens = new ConcurrentHashMap<>();

    EdgeApi(StandinServer s) {
        this.s = s;
    }

    void register() {
        s.route("GET", P + "info/json", this::info);
        s.route("GET", P + "info/identity-providers/json", this::institutions);
        s.route("GET", P + "info/identity-providers/([^/]+)/json", this::identityProvider);
        s.route("GET", P + "user-info/json", this::userInfo);
        s.route("GET", P + "account-info/json", this::accountInfo);
        s.route("GET", P + "user-features/json", this::userFeatures);
        s.route("GET", P + "product-info/product-list/json", this::productList);
        s.route("GET", P + "content/datasets/([^/]+)/summary/json", this::summary);
        s.route("GET", P + "content/datasets/([^/]+)/indexes/([^/]+)/json", this::index);
        s.route("GET", P + "content/datasets/([^/]+)/documents/json", this::documentByGlobalId);
        s.route("GET", P + "content/datasets/([^/]+)/documents/([^/]+)/json", this::document);
        s.route("POST", P + "search/json", this::search);
        s.route("POST", P + "search/autocomplete/json", this::autocomplete);
        s.route("POST", P + "mfa/send-email/json", this::sendMfaEmail);
        s.route("POST", P + "mfa/verify/json", this::verifyMfa);
        s.route("GET", "/mfa/otc/([^/]+)", this::otcPage);
        s.route("POST", "/mfa/otc/([^/]+)", this::otcSubmit);
        s.route("GET", P + "authtoken/json", this::authToken);
        s.route("GET", "/kidneydosing/?", this::kidneyDosing);
        s.route("POST", "/kidneydosing/?", this::kidneyDosing);
        s.route("GET", "/action/(.+)", r -> Res.html(200, page("Kidney Dosing Tool",
                "<p>This link opens in the app: " + esc(r.group(1)) + "</p>")));
        s.route("GET", P + "download/module/([^/]+)/([^/]+)\\.db\\.zip", r -> moduleZip(s, r, r.group(1)));
        s.route("GET", "/media/(.+)", this::media);
        s.route("GET", P + "iap/info/json", this::iapInfo);
        s.route("POST", P + "iap/purchase/json", this::iapPurchase);
        s.route("POST", P + "iap/restore/json", this::iapRestore);
        s.route("POST", P + "usage/json", this::usage);
        s.route("POST", P + "policy-acceptance/acknowledge/json", this::policyAcceptance);
    }

    // ------------------------------------------------------------------ assets

    /** An asset as the app's AssetTool decodes it: JSON, deflated, then base64. */
    static JsonObject asset(String id, JsonElement value) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(bytes)) {
            z.write(Json.toJson(value).getBytes(StandardCharsets.UTF_8));
        }
        JsonObject key = new JsonObject();
        key.addProperty("assetType", "METADATA");
        key.addProperty("assetId", id);
        JsonArray encoding = new JsonArray();
        encoding.add("COMPRESSED");
        encoding.add("BASE64");
        encoding.add("JSON");
        JsonObject a = new JsonObject();
        a.add("assetKey", key);
        a.add("assetEncoding", encoding);
        a.addProperty("data", Base64.getEncoder().encodeToString(bytes.toByteArray()));
        return a;
    }

    static JsonObject assetInfo(JsonObject... assets) {
        JsonObject o = new JsonObject();
        o.addProperty("serverTime", System.currentTimeMillis());
        JsonArray a = new JsonArray();
        for (JsonObject asset : assets) {
            a.add(asset);
        }
        o.add("assets", a);
        o.add("identityProviders", new JsonArray());
        return o;
    }

    private Res info(Req r) throws IOException {
        JsonObject o = assetInfo(asset("app-version", appVersion(r.header("X-App-Version"))),
                asset("app-features", Json.obj(s.settings, "appFeatures")));
        o.add("identityProviders", s.providersJson());
        return Res.ok(o);
    }

    /** CURRENT, STALE or EXPIRED by the app's version against the configured thresholds. */
    private JsonObject appVersion(String version) {
        JsonObject rules = Json.obj(s.settings, "appVersion");
        String v = version == null || version.isEmpty() ? "0" : version;
        String status = "CURRENT";
        if (compareVersions(v, Json.str(rules, "expiredBelow", "0")) < 0) {
            status = "EXPIRED";
        } else if (compareVersions(v, Json.str(rules, "staleBelow", "0")) < 0) {
            status = "STALE";
        }
        JsonObject o = new JsonObject();
        o.addProperty("version", v);
        o.addProperty("latestVersion", Json.str(rules, "latest", v));
        o.addProperty("status", status);
        o.addProperty("expirationDateMs", status.equals("EXPIRED") ? System.currentTimeMillis() - 1000
                : System.currentTimeMillis() + Json.num(rules, "expiresInDays", 365) * 86_400_000L);
        return o;
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("[^0-9]+");
        String[] y = b.split("[^0-9]+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Modules.parseInt(x[i]) : 0;
            int q = i < y.length ? Modules.parseInt(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    // ------------------------------------------------------------------ identity providers

    /** An account's own provider decides; unknown addresses go by their email domain. */
    private Res identityProvider(Req r) {
        String email = r.group(1);
        Accounts.Account a = s.accounts.find(email);
        JsonObject provider = null;
        if (a != null) {
            provider = a.sso ? s.provider(a.identityProvider) : null;
        } else if (email.contains("@")) {
            String domain = StandinServer.lower(email.substring(email.indexOf('@') + 1));
            for (JsonObject p : s.identityProviders) {
                for (String d : Json.strings(p, "emailDomains")) {
                    if (d.equalsIgnoreCase(domain)) {
                        provider = p;
                    }
                }
            }
        }
        return provider == null ? Res.notFound("No identity provider for " + email) : Res.ok(provider);
    }

    /** Providers whose name, alias or path parameter contains the text, ignoring case. */
    private Res institutions(Req r) {
        String q = StandinServer.lower(r.param("alias")).trim();
        JsonArray out = new JsonArray();
        for (JsonObject p : s.identityProviders) {
            boolean hit = q.isEmpty() || StandinServer.lower(Json.str(p, "displayName")).contains(q)
                    || StandinServer.lower(Json.str(p, "pathParam")).contains(q);
            for (String alias : Json.strings(p, "aliases")) {
                hit |= StandinServer.lower(alias).contains(q);
            }
            if (hit) {
                out.add(p);
            }
        }
        return Res.ok(out);
    }

    // ------------------------------------------------------------------ account data

    private Res userInfo(Req r) throws IOException {
        Accounts.Account a = s.accounts.authenticate(r);
        if (a == null) {
            return Res.unauthorized();
        }
        JsonObject o = new JsonObject();
        o.addProperty("name", a.name());
        o.addProperty("email", a.email);
        o.addProperty("country", a.country);
        o.addProperty("customerId", a.customerId);
        JsonArray subs = new JsonArray();
        for (Accounts.Entitlement e : a.current()) {
            for (String product : e.products) {
                JsonObject sub = new JsonObject();
                sub.addProperty("sub", e.id);
                sub.addProperty("productId", product);
                sub.addProperty("expireDateMs", e.expiresAtMs);
                subs.add(sub);
            }
        }
        o.add("subscriptionInfos", subs);
        o.addProperty("autoRenewal", a.autoRenewal);
        return Res.ok(assetInfo(asset("user-info", o)));
    }

    private Res accountInfo(Req r) throws IOException {
        Accounts.Account a = s.accounts.authenticate(r);
        if (a == null) {
            return Res.unauthorized();
        }
        JsonObject claims = s.accounts.claims(r);
        JsonObject p = a.profile;
        JsonObject provider = a.sso ? s.provider(a.identityProvider) : null;
        JsonObject details = new JsonObject();
        details.addProperty("practiceSettingDisplay", Json.str(p, "practiceSetting", ""));
        details.addProperty("roleDisplay", Json.str(p, "role", ""));
        details.addProperty("specialtyDisplay", Json.str(p, "specialty", ""));
        details.addProperty("industryDisplay", Json.str(p, "industry"));
        details.addProperty("occupationDisplay", Json.str(p, "occupation"));
        details.addProperty("country", a.country);
        details.addProperty("state", Json.str(p, "state"));
        details.addProperty("practiceSettings", Json.str(p, "practiceSetting"));
        details.addProperty("role", Json.str(p, "role"));
        details.addProperty("specialty", Json.str(p, "specialty"));
        details.addProperty("industry", Json.str(p, "industry"));
        List<Accounts.Entitlement> current = a.current();
        details.addProperty("entitlement", current.size() == 1 ? current.get(0).id : a.selectedEntitlement);
        details.addProperty("occupation", Json.str(p, "occupation"));
        JsonArray ents = new JsonArray();
        for (Accounts.Entitlement e : a.entitlements) {
            JsonObject eo = new JsonObject();
            eo.addProperty("entitlement", e.id);
            eo.addProperty("displayName", e.displayName);
            ents.add(eo);
        }
        details.add("entitlements", ents);
        JsonObject o = new JsonObject();
        o.addProperty("deviceId", Json.str(claims, "deviceId"));
        o.addProperty("idp", provider != null ? Json.str(provider, "domainHint") : a.isIap() ? "IAP" : "LEXI");
        o.addProperty("iss", a.sso ? SsoTokens.ISSUER : "lexi-mobile-edge");
        o.addProperty("aud", "lexi-mobile");
        o.addProperty("lcoId", Json.str(p, "lcoId"));
        o.addProperty("tid", provider != null ? Json.str(provider, "pathParam") : null);
        o.addProperty("sub", a.customerId);
        o.addProperty("login", a.email);
        o.addProperty("memberId", Json.str(p, "memberId", a.customerId));
        o.addProperty("memberAuthId", Json.str(p, "memberAuthId"));
        o.add("ssoMemberDetails", details);
        o.addProperty("accountId", Json.str(p, "accountId", a.customerId));
        o.addProperty("accountType", a.sso ? "ENTERPRISE" : "INDIVIDUAL");
        o.addProperty("authenticationMethod", a.sso ? "SSO" : a.isIap() ? "IAP" : "PASSWORD");
        o.addProperty("isEnterprise", String.valueOf(a.sso));
        o.addProperty("isIAP", a.isIap());
        o.addProperty("isIndividual", !a.sso);
        o.addProperty("country", a.country);
        o.addProperty("iapTransactionId", a.iapTransactionId);
        o.addProperty("customerId", a.customerId);
        return Res.ok(assetInfo(asset("account-info", o)));
    }

    private Res userFeatures(Req r) throws IOException {
        Accounts.Account a = s.accounts.authenticate(r);
        if (a == null) {
            return Res.unauthorized();
        }
        JsonObject features = Json.obj(s.settings, "userFeatures").deepCopy();
        JsonObject own = Json.obj(a.profile, "userFeatures");
        if (own != null) {
            for (String k : own.keySet()) {
                features.add(k, own.get(k));
            }
        }
        return Res.ok(assetInfo(asset("user-features", features)));
    }

    /**
     * The account's products. With several entitlements and none chosen the answer is 300 with
     * the entitlements to choose from; "?entitlement=" chooses one for later calls too.
     */
    private Res productList(Req r) {
        Accounts.Account a = s.accounts.authenticate(r);
        if (a == null) {
            // a valid single-sign-on token of a person the server holds no account for: no entitlement
            JsonObject claims = s.accounts.claims(r);
            return claims != null && claims.has("idp") ? Res.forbidden("The account has no entitlements") : Res.unauthorized();
        }
        String chosen = r.param("entitlement");
        synchronized (a) {
            if (chosen != null) {
                boolean known = false;
                for (Accounts.Entitlement e : a.entitlements) {
                    known |= e.id.equals(chosen);
                }
                if (!known) {
                    return Res.badRequest("Unknown entitlement " + chosen);
                }
                a.selectedEntitlement = chosen;
            }
            if (a.entitlements.isEmpty()) {
                return Res.forbidden("The account has no entitlements");
            }
            if (a.entitlements.size() > 1 && a.selectedEntitlement == null) {
                JsonArray choices = new JsonArray();
                for (Accounts.Entitlement e : a.entitlements) {
                    JsonObject eo = new JsonObject();
                    eo.addProperty("entitlement", e.id);
                    eo.addProperty("displayName", e.displayName);
                    choices.add(eo);
                }
                return Res.json(300, choices);
            }
        }
        // An in-app purchase customer's app (its token names the purchase) reads expirations as epoch milliseconds.
        JsonObject claims = s.accounts.claims(r);
        boolean iapCaller = claims != null && Json.str(claims, "transactionId") != null;
        JsonArray modules = new JsonArray();
        JsonArray datasets = new JsonArray();
        JsonArray applications = new JsonArray();
        for (Map.Entry<String, Long> product : a.products().entrySet()) {
            String code = product.getKey();
            String expiration = a.isIap() || iapCaller ? String.valueOf(product.getValue()) : DAY.format(Instant.ofEpochMilli(product.getValue()));
            Modules.Module m = s.modules.modules.get(code);
            Content.Dataset d = s.content.datasets.get(code);
            if (m != null) {
                JsonObject mo = new JsonObject();
                mo.addProperty("code", m.group);
                mo.addProperty("expiration", expiration);
                mo.addProperty("filename", m.filename);
                mo.addProperty("id", m.id);
                mo.addProperty("title", m.title);
                modules.add(mo);
            } else if (d != null) {
                JsonObject dobj = new JsonObject();
                dobj.addProperty("code", d.code);
                dobj.addProperty("id", d.id);
                dobj.addProperty("title", d.name);
                dobj.addProperty("description", d.description);
                dobj.addProperty("expiration", expiration);
                datasets.add(dobj);
            } else {
                for (JsonElement e : Json.arr(s.products, "applications")) {
                    JsonObject app = e.getAsJsonObject();
                    if (code.equals(Json.str(app, "code")) && product.getValue() > System.currentTimeMillis()) {
                        JsonObject ao = new JsonObject();
                        ao.addProperty("code", code);
                        ao.addProperty("name", Json.str(app, "name"));
                        ao.addProperty("accessUrl", Json.str(app, "accessUrl"));
                        ao.addProperty("authenticated", true);
                        applications.add(ao);
                    }
                }
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("email", a.email);
        o.addProperty("name", a.name());
        o.addProperty("login", a.email);
        o.addProperty("autoRenewal", a.autoRenewal);
        o.add("datasets", datasets);
        o.add("modules", modules);
        o.add("applications", applications);
        return Res.ok(o);
    }

    // ------------------------------------------------------------------ content

    /** The dataset for an edge request, or the error to answer with. */
    private Object dataset(Req r, String idOrCode) {
        Accounts.Account a = s.accounts.authenticate(r);
        if (a == null) {
            return Res.unauthorized();
        }
        Content.Dataset d = s.content.byId(idOrCode);
        if (d == null) {
            return Res.notFound("No dataset " + idOrCode);
        }
        if (!a.entitledTo(d.code)) {
            return Res.forbidden("No current entitlement to " + d.name);
        }
        return d;
    }

    private static boolean unchanged(Req r, String modified) {
        String since = r.param("lastModifiedTs");
        return since != null && since.equals(modified);
    }

    private Res summary(Req r) {
        Object datasetOrError = dataset(r, r.group(1));
        if (datasetOrError instanceof Res) {
            return (Res) datasetOrError;
        }
        Content.Dataset d = (Content.Dataset) datasetOrError;
        if (unchanged(r, d.modified)) {
            return Res.empty(304);
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", d.id);
        o.addProperty("code", d.code);
        o.addProperty("name", d.name);
        o.add("types", Json.array(List.of("monograph")));
        o.addProperty("description", d.description);
        o.addProperty("modified", d.modified);
        o.add("indexes", d.meta.get("indexes"));
        return Res.ok(o);
    }

    private Res index(Req r) {
        Object datasetOrError = dataset(r, r.group(1));
        if (datasetOrError instanceof Res) {
            return (Res) datasetOrError;
        }
        Content.Dataset d = (Content.Dataset) datasetOrError;
        JsonObject index = d.indexContents.get(r.group(2));
        if (index == null) {
            return Res.notFound("No index " + r.group(2) + " in " + d.name);
        }
        return unchanged(r, d.modified) ? Res.empty(304) : Res.ok(index);
    }

    private Res document(Req r) {
        Object datasetOrError = dataset(r, r.group(1));
        if (datasetOrError instanceof Res) {
            return (Res) datasetOrError;
        }
        Content.Monograph m = s.content.monograph((Content.Dataset) datasetOrError, r.group(2));
        return monographResponse(r, m, "document " + r.group(2));
    }

    private Res documentByGlobalId(Req r) {
        Object datasetOrError = dataset(r, r.group(1));
        if (datasetOrError instanceof Res) {
            return (Res) datasetOrError;
        }
        String globalId = r.param("globalId");
        if (globalId == null) {
            return Res.badRequest("globalId is required");
        }
        Content.Monograph m = s.content.byGlobalId((Content.Dataset) datasetOrError, globalId);
        return monographResponse(r, m, "document with global id " + globalId);
    }

    private static Res monographResponse(Req r, Content.Monograph m, String what) {
        if (m == null) {
            return Res.notFound("No " + what);
        }
        if (unchanged(r, Json.str(m.content, "modified"))) {
            return Res.empty(304);
        }
        return Res.ok(Content.edgeDocument(m));
    }

    /** The account's current datasets, narrowed to the requested ids when any are given. */
    private List<Content.Dataset> scope(Accounts.Account a, JsonObject body) {
        List<String> ids = Json.strings(body, "datasetIds");
        List<Content.Dataset> out = new ArrayList<>();
        for (Content.Dataset d : s.content.datasets.values()) {
            boolean asked = ids.isEmpty();
            for (String id : ids) {
                asked |= Modules.parseInt(id) == Modules.parseInt(d.id);
            }
            if (asked && a.entitledTo(d.code)) {
                out.add(d);
            }
        }
        return out;
    }

    private Res search(Req r) {
        Accounts.Account a = s.accounts.authenticate(r);
        if (a == null) {
            return Res.unauthorized();
        }
        JsonElement body = r.json();
        String query = body != null && body.isJsonObject() ? Json.str(body.getAsJsonObject(), "query", "") : "";
        if (query.trim().isEmpty()) {
            return Res.badRequest("query is required");
        }
        return Res.ok(s.content.search(query.trim(), scope(a, body.getAsJsonObject())));
    }

    private Res autocomplete(Req r) {
        Accounts.Account a = s.accounts.authenticate(r);
        if (a == null) {
            return Res.unauthorized();
        }
        JsonElement body = r.json();
        if (body == null || !body.isJsonObject()) {
            return Res.badRequest("prefix is required");
        }
        JsonObject o = new JsonObject();
        o.add("terms", Json.array(s.content.autocomplete(Json.str(body.getAsJsonObject(), "prefix", ""),
                scope(a, body.getAsJsonObject()))));
        return Res.ok(o);
    }

    /** A module database zip, for accounts with a current entitlement to the module. */
    static Res moduleZip(StandinServer s, Req r, String name) {
        Accounts.Account a = s.accounts.authenticate(r);
        if (a == null) {
            return Res.unauthorized();
        }
        Modules.Module m = s.modules.find(name);
        if (m == null) {
            return Res.notFound("No module " + name);
        }
        if (!a.entitledTo(m.productCode())) {
            return Res.forbidden("No current entitlement to " + m.title);
        }
        if (m.zip == null) {
            return Res.error(503, "UNAVAILABLE", "Module database could not be built: " + m.error);
        }
        return Res.bytes("application/zip", m.zip);
    }

    private Res media(Req r) {
        Content.Media m = s.content.mediaByPath.get(StandinServer.lower(r.groupFullyDecoded(1)));
        return m == null ? Res.notFound("No media " + r.group(1)) : Res.bytes(m.type, m.data);
    }

    // ------------------------------------------------------------------ MFA

    private Res sendMfaEmail(Req r) {
        Accounts.Account a = s.accounts.authenticate(r);
        if (a == null) {
            return Res.unauthorized();
        }
        String id = UUID.randomUUID().toString();
        String code = String.format(Locale.US, "%06d", RANDOM.nextInt(1_000_000));
        JsonObject c = new JsonObject();
        c.addProperty("email", a.email);
        c.addProperty("code", code);
        c.addProperty("expiresMs", System.currentTimeMillis() + Json.num(Json.obj(s.settings, "mfa"), "codeMinutes", 10) * 60_000L);
        c.addProperty("attempts", 0);
        challenges.put(id, c);
        s.email(a.email, "Your sign-in code", "Enter " + code + " to finish signing in.", code);
        JsonObject o = new JsonObject();
        o.addProperty("otcUri", s.baseUrl + "mfa/otc/" + id);
        return Res.ok(o);
    }

    private Res otcPage(Req r) {
        JsonObject c = challenges.get(r.group(1));
        if (c == null) {
            return Res.html(404, page("Sign-in code", "<p>This sign-in link is not valid.</p>"));
        }
        return Res.html(200, otcForm(r.group(1), c, null));
    }

    /** A correct code completes the challenge and sends the browser to the app's callback URL. */
    private Res otcSubmit(Req r) {
        String id = r.group(1);
        JsonObject c = challenges.get(id);
        if (c == null) {
            return Res.html(404, page("Sign-in code", "<p>This sign-in link is not valid.</p>"));
        }
        synchronized (c) {
            long maxAttempts = Json.num(Json.obj(s.settings, "mfa"), "maxAttempts", 5);
            if (Json.num(c, "expiresMs", 0) < System.currentTimeMillis() || Json.num(c, "attempts", 0) >= maxAttempts) {
                challenges.remove(id);
                return Res.html(410, page("Sign-in code", "<p>This code has expired. Cancel and sign in again.</p>"));
            }
            String code = r.form().getOrDefault("code", "").trim();
            if (!code.equals(Json.str(c, "code"))) {
                c.addProperty("attempts", Json.num(c, "attempts", 0) + 1);
                return Res.html(200, otcForm(id, c, "That code is not correct."));
            }
            challenges.remove(id);
        }
        String completionId = UUID.randomUUID().toString();
        JsonObject done = new JsonObject();
        done.addProperty("email", Json.str(c, "email"));
        done.addProperty("used", false);
        completions.put(completionId, done);
        String callback = s.baseUrl + "mfa/resume?mfaCompletionId=" + completionId;
        return Res.html(303, page("Signed in", "<p>Code accepted.</p><p><a id=\"continue\" href=\"" + callback
                + "\">Continue</a></p><script>location.href='" + callback + "';</script>"))
                .header("Location", callback);
    }

    private static String otcForm(String id, JsonObject c, String error) {
        String email = Json.str(c, "email");
        String masked = email.charAt(0) + "***" + email.substring(email.indexOf('@'));
        return page("Enter your sign-in code", "<p>We sent a 6-digit code to " + esc(masked) + ".</p>"
                + (error == null ? "" : "<p class=\"error\">" + esc(error) + "</p>")
                + "<form method=\"post\" action=\"/mfa/otc/" + esc(id) + "\">"
                + "<input name=\"code\" inputmode=\"numeric\" autocomplete=\"one-time-code\" maxlength=\"6\"/>"
                + "<button type=\"submit\">Verify</button></form>");
    }

    private Res verifyMfa(Req r) {
        Accounts.Account a = s.accounts.authenticate(r);
        if (a == null) {
            return Res.unauthorized();
        }
        String id = Json.find(r.json(), "otcId", "mfaCompletionId");
        JsonObject done = id == null ? null : completions.get(id);
        if (done == null || !a.email.equalsIgnoreCase(Json.str(done, "email"))) {
            return Res.error(400, "INVALID_OTC", "Unknown sign-in code");
        }
        synchronized (done) {
            if (Json.bool(done, "used", false)) {
                return Res.error(400, "INVALID_OTC", "This sign-in code was already used");
            }
            done.addProperty("used", true);
        }
        return Res.ok(new JsonObject());
    }

    // ------------------------------------------------------------------ kidney dosing

    private Res authToken(Req r) {
        Accounts.Account a = s.accounts.authenticate(r);
        if (a == null) {
            return Res.unauthorized();
        }
        String app = r.param("app");
        if (app == null || app.isEmpty() || !a.entitledTo(app)) {
            return Res.forbidden("No current entitlement to application " + app);
        }
        byte[] raw = new byte[24];
        RANDOM.nextBytes(raw);
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(raw);
        JsonObject grant = new JsonObject();
        grant.addProperty("email", a.email);
        grant.addProperty("app", app);
        grant.addProperty("expiresMs", System.currentTimeMillis() + 3_600_000L);
        appTokens.put(token, grant);
        JsonObject o = new JsonObject();
        o.addProperty("name", app);
        o.addProperty("accessToken", token);
        return Res.ok(o);
    }

    /** The kidney dosing page: needs the token from authtoken/json (header, or the cookie set here). */
    private Res kidneyDosing(Req r) {
        String token = null;
        String auth = r.header("Authorization");
        if (auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7)) {
            token = auth.substring(7).trim();
        }
        if (token == null || !appTokens.containsKey(token)) {
            token = r.cookie("kdsession");
        }
        JsonObject grant = token == null ? null : appTokens.get(token);
        if (grant == null || Json.num(grant, "expiresMs", 0) < System.currentTimeMillis()) {
            return Res.html(401, page("Kidney Dosing Tool", "<p>Your session has expired. Close this screen and open it again.</p>"));
        }
        Map<String, String> in = r.method.equals("POST") ? r.form() : r.query;
        Double crcl = null;
        StringBuilder form = new StringBuilder("<form method=\"post\" action=\"/kidneydosing/\">");
        String[][] inputs = {{"age", "Age (years)"}, {"weight", "Weight (kg)"}, {"scr", "Serum creatinine (mg/dL)"}};
        for (String[] f : inputs) {
            form.append("<label>").append(f[1]).append(" <input name=\"").append(f[0]).append("\" value=\"")
                    .append(esc(in.getOrDefault(f[0], ""))).append("\"/></label><br/>");
        }
        String sex = in.getOrDefault("sex", "male");
        form.append("<label>Sex <select name=\"sex\"><option value=\"male\"").append(sex.equals("female") ? "" : " selected")
                .append(">Male</option><option value=\"female\"").append(sex.equals("female") ? " selected" : "")
                .append(">Female</option></select></label><br/><button type=\"submit\">Calculate CrCl</button></form>");
        try {
            double age = Double.parseDouble(in.get("age"));
            double weight = Double.parseDouble(in.get("weight"));
            double scr = Double.parseDouble(in.get("scr"));
            if (age > 0 && weight > 0 && scr > 0) {
                // Cockcroft-Gault creatinine clearance, mL/minute.
                crcl = (140 - age) * weight / (72 * scr) * (sex.equals("female") ? 0.85 : 1.0);
            }
        } catch (RuntimeException ignored) {
            // No or partial input: the page shows every band.
        }
        StringBuilder body = new StringBuilder(form);
        if (crcl != null) {
            body.append(String.format(Locale.US, "<p id=\"crcl\">Estimated CrCl: <b>%.0f mL/minute</b></p>", crcl));
        }
        body.append("<p><a href=\"/action/calc/calculator/").append(Json.num(s.kidneyDosing, "calculatorDocId", 0))
                .append("\">Open the creatinine clearance calculator</a></p>");
        for (JsonElement e : Json.arr(s.kidneyDosing, "drugs")) {
            JsonObject d = e.getAsJsonObject();
            body.append("<h2><a href=\"/action/doc/retrieve/").append(esc(Json.str(d, "datasetCode"))).append('/')
                    .append(Json.num(d, "globalId", 0)).append("\">").append(esc(Json.str(d, "name"))).append("</a></h2><table>");
            for (JsonElement b : Json.arr(d, "bands")) {
                JsonObject band = b.getAsJsonObject();
                double min = Json.num(band, "min", 0);
                double max = Json.num(band, "max", Long.MAX_VALUE);
                boolean applies = crcl != null && crcl >= min && crcl < max;
                body.append("<tr").append(applies ? " class=\"applies\"" : "").append("><td>CrCl ")
                        .append(Json.str(band, "label")).append("</td><td>").append(esc(Json.str(band, "dose"))).append("</td></tr>");
            }
            body.append("</table>");
            for (JsonElement ref : Json.arr(d, "references")) {
                JsonObject ro = ref.getAsJsonObject();
                body.append("<p class=\"ref\"><a href=\"https://www.ncbi.nlm.nih.gov/entrez/query.fcgi?cmd=Retrieve&db=pubmed&list_uids=")
                        .append(esc(Json.str(ro, "pmid"))).append("\">").append(esc(Json.str(ro, "title"))).append("</a></p>");
            }
        }
        return Res.html(200, page(Json.str(s.kidneyDosing, "title", "Kidney Dosing Tool"), body.toString()))
                .header("Set-Cookie", "kdsession=" + token + "; Path=/kidneydosing; HttpOnly");
    }

    // ------------------------------------------------------------------ in-app purchase

    /** What the app decodes as IAPInfo (asset "iap-info"). */
    private static JsonObject iapInfoJson(Accounts.Account a, String deviceId) {
        JsonObject o = new JsonObject();
        o.addProperty("email", a.email);
        o.addProperty("firstName", a.firstName);
        o.addProperty("lastName", a.lastName);
        o.addProperty("country", a.country);
        o.addProperty("customerId", a.customerId);
        o.addProperty("productId", a.iapProductId);
        o.addProperty("transactionId", a.iapTransactionId);
        o.addProperty("deviceId", deviceId);
        long exp = 0;
        for (Accounts.Entitlement e : a.entitlements) {
            exp = Math.max(exp, e.expiresAtMs);
        }
        o.addProperty("expireDateMs", exp);
        o.addProperty("autoRenewal", a.autoRenewal);
        return o;
    }

    private Res iapInfo(Req r) throws IOException {
        String deviceId = r.param("deviceId");
        Accounts.Account a = s.accounts.byDevice(deviceId);
        if (a == null || !a.isIap()) {
            return Res.notFound("No purchase for device " + deviceId);
        }
        return Res.ok(assetInfo(asset("iap-info", iapInfoJson(a, deviceId))));
    }

    /** A new subscription: creates the customer named in the request for a purchase token the store holds. */
    private Res iapPurchase(Req r) throws IOException {
        JsonElement body = r.json();
        String token = Json.find(body, "purchaseToken", "token", "transactionId");
        String email = Json.find(body, "email", "login");
        String deviceId = Json.find(body, "deviceId");
        JsonObject iap = Json.obj(s.settings, "iap");
        String product = Json.find(body, "productId", "product", "sku");
        if (token == null || email == null || deviceId == null) {
            return Res.badRequest("A purchase token, the customer's email and the device id are required");
        }
        if (product != null && !product.equalsIgnoreCase(Json.str(iap, "productId"))) {
            return Res.badRequest("Unknown product " + product);
        }
        if (!Json.strings(iap, "storePurchaseTokens").contains(token)) {
            return Res.badRequest("The store holds no purchase " + token);
        }
        Accounts.Account a = s.accounts.byIapToken(token);
        if (a == null) {
            if (s.accounts.find(email) != null) {
                return Res.error(409, "CONFLICT", "An account already exists for " + email);
            }
            a = new Accounts.Account(email);
            a.firstName = Json.find(body, "firstName", "firstname");
            a.lastName = Json.find(body, "lastName", "lastname");
            String country = Json.find(body, "country", "countryCode");
            a.country = country == null ? "US" : country;
            a.customerId = "IAP-" + Math.abs(token.hashCode());
            a.deviceLimit = 1;
            a.autoRenewal = true;
            a.iapTransactionId = token;
            a.iapProductId = Json.str(iap, "productId");
            long days = Json.num(iap, "days", 30);
            a.entitlements.add(new Accounts.Entitlement(Json.str(iap, "entitlement", "IAP"), Json.str(iap, "displayName"),
                    System.currentTimeMillis() + days * 86_400_000L, Json.strings(iap, "products")));
            s.accounts.add(a);
        }
        s.accounts.unregisterAll(a);
        s.accounts.register(a, deviceId);
        return Res.ok(assetInfo(asset("iap-info", iapInfoJson(a, deviceId))));
    }

    /** Restores a subscription on this device by its purchase token. */
    private Res iapRestore(Req r) throws IOException {
        JsonElement body = r.json();
        String token = Json.find(body, "purchaseToken", "token", "transactionId");
        String deviceId = Json.find(body, "deviceId");
        Accounts.Account a = s.accounts.byIapToken(token);
        if (a == null || deviceId == null) {
            return Res.notFound("No subscription for this purchase");
        }
        s.accounts.unregisterAll(a);
        s.accounts.register(a, deviceId);
        return Res.ok(assetInfo(asset("iap-info", iapInfoJson(a, deviceId))));
    }

    // ------------------------------------------------------------------ usage and policies

    /** Keeps the usage records (a JSON list) from any caller holding a token signed with the app's key. */
    private Res usage(Req r) {
        if (s.accounts.claims(r) == null) {
            return Res.unauthorized();
        }
        JsonElement body = r.json();
        if (body == null || !body.isJsonArray()) {
            return Res.badRequest("A JSON list of usage records is required");
        }
        for (JsonElement e : body.getAsJsonArray()) {
            if (e.isJsonObject()) {
                s.usageEvents.add(e.getAsJsonObject());
            }
        }
        return Res.empty(204);
    }

    private Res policyAcceptance(Req r) {
        Accounts.Account a = s.accounts.authenticate(r);
        if (a == null) {
            return Res.unauthorized();
        }
        JsonElement body = r.json();
        List<JsonObject> found = new ArrayList<>();
        collectAcceptances(body, found);
        if (found.isEmpty()) {
            return Res.badRequest("No policy acceptances in the request");
        }
        long when = body.isJsonObject() ? Json.num(body.getAsJsonObject(), "acceptanceDateMs", System.currentTimeMillis())
                : System.currentTimeMillis();
        synchronized (a) {
            for (JsonObject f : found) {
                JsonObject rec = new JsonObject();
                rec.addProperty("documentId", Json.str(f, "documentId"));
                rec.addProperty("version", Json.str(f, "version"));
                rec.addProperty("acceptanceDateMs", when);
                a.policyAcceptances.add(rec);
            }
        }
        return Res.ok(assetInfo());
    }

    /** Every object in the body that names a documentId and a version. */
    private static void collectAcceptances(JsonElement e, List<JsonObject> out) {
        if (e == null) {
            return;
        }
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                collectAcceptances(x, out);
            }
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("documentId") && o.has("version")) {
                out.add(o);
            } else {
                for (String k : o.keySet()) {
                    collectAcceptances(o.get(k), out);
                }
            }
        }
    }

    // ------------------------------------------------------------------ HTML

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"/><meta name=\"viewport\" content=\"width=device-width\"/>"
                + "<title>" + esc(title) + "</title><style>body{font-family:sans-serif;margin:16px}.error{color:#b00}"
                + "tr.applies{background:#ffd}td{padding:4px 8px;border-bottom:1px solid #ddd}</style></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
