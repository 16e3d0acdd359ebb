// Stand-in for Couchbase Sync Gateway (the "lexi-content" database, not reachable here): sessions,
// the _changes feed (pull replication and document revision checks), single documents and the
// prebuilt dataset databases.
package com.torretro.standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Sessions come from POST services/data-sync/databases/lexi-content/sessions/json with the app's
 * bearer token; the session id then travels as the cookie "SyncGatewaySession". A session may read
 * the channels of its account's current datasets, plus "lexi-dataset" (the metadata documents of
 * every dataset the account holds, current or expired).
 */
final class SyncGatewayApi {
    static final String COOKIE = "SyncGatewaySession";
    private static final DateTimeFormatter EXPIRES =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);

    private final StandinServer s;

    SyncGatewayApi(StandinServer s) {
        this.s = s;
    }

    void register() {
        s.route("POST", "/services/data-sync/databases/lexi-content/sessions/json", this::createSession);
        s.route("GET", "/lexi-content/_changes", this::changesFeed);
        s.route("POST", "/lexi-content/_changes", this::changesForDocs);
        s.route("GET", "/lexi-content/_prebuilt/([^/]+)\\.zip", this::prebuilt);
        s.route("GET", "/lexi-content/?", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("db_name", "lexi-content");
            // update_seq here is the number of documents held, not a sequence number that the
            // server keeps, as it is in Sync Gateway.
            o.addProperty("update_seq", s.content.docs.size());
            return Res.ok(o);
        });
        s.route("GET", "/lexi-content/([^/]+)", this::document);
    }

    private Res createSession(Req r) {
        Accounts.Account a = s.accounts.authenticate(r);
        if (a == null) {
            return Res.unauthorized();
        }
        JsonElement body = r.json();
        List<String> asked = body != null && body.isJsonObject() ? Json.strings(body.getAsJsonObject(), "channels") : List.of();
        Set<String> granted = new LinkedHashSet<>();
        for (String channel : asked) {
            if (channel.equals(Content.METADATA_CHANNEL)
                    || (s.content.datasets.containsKey(channel) && a.entitledTo(channel))) {
                granted.add(channel);
            }
        }
        granted.add(Content.METADATA_CHANNEL);
        String id = UUID.randomUUID().toString().replace("-", "");
        long expires = System.currentTimeMillis() + Json.num(s.settings, "sessionHours", 24) * 3_600_000L;
        JsonObject session = new JsonObject();
        session.addProperty("email", a.email);
        session.add("channels", Json.array(granted));
        session.addProperty("expiresMs", expires);
        s.sessions.put(id, session);

        JsonObject o = new JsonObject();
        o.addProperty("database", "lexi-content");
        o.addProperty("sessionId", id);
        o.addProperty("expires", EXPIRES.format(Instant.ofEpochMilli(expires)));
        o.addProperty("cookieName", COOKIE);
        o.add("sessionChannels", Json.array(granted));
        o.addProperty("syncSessionUrl", s.baseUrl);
        o.addProperty("syncGatewayUrl", "ws" + s.baseUrl.substring(4) + "lexi-content");
        o.addProperty("syncGatewayOnDemandUrl", s.baseUrl + "lexi-content/");
        return Res.ok(o);
    }

    /** The session named by the request's cookie, or null when missing, unknown or expired. */
    private JsonObject session(Req r) {
        String id = r.cookie(COOKIE);
        JsonObject session = id == null ? null : s.sessions.get(id);
        if (session != null && Json.num(session, "expiresMs", 0) < System.currentTimeMillis()) {
            s.sessions.remove(id);
            return null;
        }
        return session;
    }

    /** Whether the session may read the document. */
    private boolean readable(JsonObject session, Content.SyncDoc doc) {
        List<String> channels = Json.strings(session, "channels");
        if (!channels.contains(doc.channel)) {
            return false;
        }
        if (doc.channel.equals(Content.METADATA_CHANNEL)) {
            Accounts.Account a = s.accounts.find(Json.str(session, "email"));
            return a != null && a.products().containsKey(doc.datasetCode);
        }
        Accounts.Account a = s.accounts.find(Json.str(session, "email"));
        return a != null && a.entitledTo(doc.datasetCode);
    }

    /**
     * The pull feed: GET _changes?since=N&include_docs=true&filter=sync_gateway/bychannel
     * &channels=a,b answers {"results":[{"seq","id","deleted","rev","doc"}],"last_seq"} with the
     * readable documents of the named channels after sequence N.
     */
    private Res changesFeed(Req r) {
        JsonObject session = session(r);
        if (session == null) {
            return Res.error(401, "Unauthorized", "Login required");
        }
        long since = Modules.parseInt(r.param("since") == null ? "0" : r.param("since"));
        Set<String> wanted = new LinkedHashSet<>();
        String channels = r.param("channels");
        if (channels != null && !channels.isEmpty()) {
            for (String c : channels.split(",")) {
                wanted.add(c.trim());
            }
        }
        // Documents are included unless include_docs is exactly "false", unlike Sync Gateway and
        // CouchDB, where include_docs defaults to false and documents come only when it is true.
        boolean includeDocs = !"false".equals(r.param("include_docs"));
        JsonArray results = new JsonArray();
        long last = since;
        for (Content.SyncDoc doc : s.content.docs.values()) {
            if (doc.seq <= since || (!wanted.isEmpty() && !wanted.contains(doc.channel)) || !readable(session, doc)) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("seq", doc.seq);
            row.addProperty("id", doc.id);
            // Every row is marked not deleted and only current documents are listed, whereas Sync
            // Gateway also reports deleted or removed documents in this feed, with "deleted":true.
            row.addProperty("deleted", false);
            row.addProperty("rev", doc.rev);
            JsonArray changes = new JsonArray();
            JsonObject change = new JsonObject();
            change.addProperty("rev", doc.rev);
            changes.add(change);
            row.add("changes", changes);
            if (includeDocs) {
                row.add("doc", doc.props);
            }
            results.add(row);
            last = Math.max(last, doc.seq);
        }
        JsonObject o = new JsonObject();
        o.add("results", results);
        o.addProperty("last_seq", last);
        return Res.ok(o);
    }

    /** POST _changes {"filter":"_doc_ids","doc_ids":[...]}: the current revision of each document. */
    private Res changesForDocs(Req r) {
        JsonObject session = session(r);
        if (session == null) {
            return Res.error(401, "Unauthorized", "Login required");
        }
        JsonElement body = r.json();
        if (body == null || !body.isJsonObject()) {
            return Res.badRequest("A JSON body is required");
        }
        JsonArray results = new JsonArray();
        long last = 0;
        for (String id : Json.strings(body.getAsJsonObject(), "doc_ids")) {
            Content.SyncDoc doc = s.content.docs.get(id);
            if (doc == null || !readable(session, doc)) {
                continue;
            }
            JsonObject change = new JsonObject();
            change.addProperty("rev", doc.rev);
            JsonArray changes = new JsonArray();
            changes.add(change);
            JsonObject row = new JsonObject();
            row.addProperty("seq", doc.seq);
            row.addProperty("id", doc.id);
            row.add("changes", changes);
            results.add(row);
            last = Math.max(last, doc.seq);
        }
        JsonObject o = new JsonObject();
        o.add("results", results);
        o.addProperty("last_seq", String.valueOf(last));
        return Res.ok(o);
    }

    /** A document by id (the app encodes the id, then Retrofit encodes it again). */
    private Res document(Req r) {
        JsonObject session = session(r);
        if (session == null) {
            return Res.error(401, "Unauthorized", "Login required");
        }
        String id = r.group(1);
        Content.SyncDoc doc = s.content.docs.get(id);
        if (doc == null) {
            return Res.error(404, "not_found", "missing");
        }
        if (!readable(session, doc)) {
            return Res.error(403, "forbidden", "You don't have access to this document");
        }
        JsonObject o = new JsonObject();
        o.addProperty("_id", doc.id);
        o.addProperty("_rev", doc.rev);
        for (String k : doc.props.keySet()) {
            o.add(k, doc.props.get(k));
        }
        return Res.ok(o);
    }

    /** The prebuilt database of a dataset, for bearer tokens with a current entitlement to it. */
    private Res prebuilt(Req r) {
        Accounts.Account a = s.accounts.authenticate(r);
        if (a == null) {
            return Res.unauthorized();
        }
        Content.Dataset d = s.content.datasets.get(r.group(1));
        if (d == null) {
            return Res.notFound("No dataset " + r.group(1));
        }
        if (!a.entitledTo(d.code)) {
            return Res.forbidden("No current entitlement to " + d.name);
        }
        return Res.bytes("application/zip", d.prebuiltZip);
    }
}
