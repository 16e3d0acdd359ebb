// Stand-in for Couchbase Lite's Replicator (not served by any registry). start() runs one
// replication on a background thread and reports CONNECTING, BUSY (with progress) and finally
// STOPPED (with completed == total, or an error) to the change listeners, which are called on the
// Android main thread (directly on the worker when there is no main looper).
//
// URLEndpoint, pull (PULL or PUSH_AND_PULL): GET <url>/_changes?since=0&include_docs=true
//   [&filter=sync_gateway/bychannel&channels=<comma-joined channels>] with ws/wss read as
//   http/https and "Cookie: SyncGatewaySession=<id>" for a SessionAuthenticator. The answer
//   {"results":[{"seq":1,"id":"..","deleted":false,"doc":{..}}],"last_seq":1} is saved into the
//   local database (deleted ones purged; the revision from doc._rev or changes[0].rev; "_" keys
//   dropped). HTTP errors stop with code 10000 + status (10401, 10403, ...); network failures with
//   5001 (5002 unknown host, 5003 timeout). Pushing to a URL sends nothing.
// DatabaseEndpoint: PUSH copies every document of the configured database into the endpoint's
//   database, PULL the other way, PUSH_AND_PULL both.
package com.couchbase.lite;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Replicator {
    static final int NETWORK_ERROR = 5001;
    static final int UNKNOWN_HOST = 5002;
    static final int TIMEOUT = 5003;
    static final int HTTP_ERROR_BASE = 10000;

    private final ReplicatorConfiguration config;
    private final List<ListenerToken> listeners = new CopyOnWriteArrayList<>();
    private Thread worker;
    private volatile boolean stopRequested;
    private long completed;
    private long total;

    public Replicator(ReplicatorConfiguration config) {
        if (config == null) throw new IllegalArgumentException("config must not be null");
        this.config = new ReplicatorConfiguration(config);
    }

    /** A copy of the configuration this replicator was made with. */
    public ReplicatorConfiguration getConfig() { return new ReplicatorConfiguration(config); }

    public ListenerToken addChangeListener(ReplicatorChangeListener listener) {
        if (listener == null) throw new IllegalArgumentException("listener must not be null");
        ListenerToken token = new ListenerToken(listener);
        listeners.add(token);
        return token;
    }

    /** Changes not yet delivered to that listener are dropped too. */
    public void removeChangeListener(ListenerToken token) {
        listeners.remove(token);
    }

    public void start() {
        start(false);
    }

    /** Ignored while a replication is running. Every run starts from the beginning (since=0). */
    public synchronized void start(boolean resetCheckpoint) {
        if (worker != null && worker.isAlive()) return;
        stopRequested = false;
        worker = new Thread(this::run, "CBL-Replicator");
        worker.setDaemon(true);
        worker.start();
    }

    /** Ends a running replication early; it reports STOPPED with the progress so far. */
    public void stop() {
        stopRequested = true;
    }

    private void run() {
        completed = 0;
        total = 0;
        // This stub ends every run with STOPPED and never reports IDLE or OFFLINE, whereas a
        // continuous Couchbase Lite replicator stays IDLE between changes.
        report(ReplicatorActivityLevel.CONNECTING, null);
        CouchbaseLiteException error = null;
        try {
            Endpoint target = config.getTarget();
            AbstractReplicatorConfiguration.ReplicatorType type = config.getReplicatorType();
            boolean push = type != AbstractReplicatorConfiguration.ReplicatorType.PULL;
            boolean pull = type != AbstractReplicatorConfiguration.ReplicatorType.PUSH;
            if (target instanceof URLEndpoint) {
                // Only pulling is done against a URL endpoint; in push modes this stub uploads no
                // local documents, unlike Couchbase Lite, which sends local changes to the remote
                // side.
                if (pull) pullFromUrl(((URLEndpoint) target).getURL());
            } else if (target instanceof DatabaseEndpoint) {
                Database local = config.getDatabase();
                Database other = ((DatabaseEndpoint) target).getDatabase();
                copyDatabases(push ? local : null, push ? other : null, pull ? other : null, pull ? local : null);
            }
        } catch (CouchbaseLiteException e) {
            error = e;
        } catch (RuntimeException e) {
            error = new CouchbaseLiteException("Replication failed: " + e, e, CouchbaseLiteException.DOMAIN, NETWORK_ERROR);
        }
        report(ReplicatorActivityLevel.STOPPED, error);
    }

    // ---- Sync Gateway pull ----

    private void pullFromUrl(URI endpoint) throws CouchbaseLiteException {
        Database database = config.getDatabase();
        JsonArray results = fetchChanges(changesUrl(endpoint)).getAsJsonArray("results");
        if (results == null) results = new JsonArray();
        total = results.size();
        report(ReplicatorActivityLevel.BUSY, null);
        long step = Math.max(1, total / 100);
        for (JsonElement element : results) {
            if (stopRequested) return;
            if (element.isJsonObject()) saveChange(database, element.getAsJsonObject());
            completed++;
            if (completed % step == 0 || completed == total) report(ReplicatorActivityLevel.BUSY, null);
        }
    }

    private String changesUrl(URI endpoint) throws CouchbaseLiteException {
        String url = endpoint.toString();
        String scheme = endpoint.getScheme().toLowerCase();
        if (scheme.equals("ws")) url = "http" + url.substring(2);
        else if (scheme.equals("wss")) url = "https" + url.substring(3);
        while (url.endsWith("/")) url = url.substring(0, url.length() - 1);
        // This stub reads one plain HTTP _changes response, unlike Couchbase Lite, which
        // replicates over a WebSocket connection.
        StringBuilder s = new StringBuilder(url).append("/_changes?since=0&include_docs=true");
        List<String> channels = config.getChannels();
        if (channels != null && !channels.isEmpty()) {
            s.append("&filter=sync_gateway/bychannel&channels=");
            for (int i = 0; i < channels.size(); i++) {
                if (i > 0) s.append(',');
                try {
                    s.append(URLEncoder.encode(channels.get(i), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return s.toString();
    }

    private JsonObject fetchChanges(String url) throws CouchbaseLiteException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(60000);
            connection.setRequestProperty("Accept", "application/json");
            Authenticator authenticator = config.getAuthenticator();
            if (authenticator instanceof SessionAuthenticator) {
                SessionAuthenticator session = (SessionAuthenticator) authenticator;
                connection.setRequestProperty("Cookie", session.getCookieName() + "=" + session.getSessionID());
            }
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new CouchbaseLiteException("HTTP " + status + " " + connection.getResponseMessage() + " from " + url,
                        null, CouchbaseLiteException.DOMAIN, HTTP_ERROR_BASE + status);
            }
            String body = readAll(connection.getInputStream());
            JsonElement json = JsonParser.parseString(body);
            if (!json.isJsonObject()) throw new IllegalStateException("not a JSON object");
            return json.getAsJsonObject();
        } catch (UnknownHostException e) {
            throw new CouchbaseLiteException("Unknown host: " + e.getMessage(), e, CouchbaseLiteException.DOMAIN, UNKNOWN_HOST);
        } catch (SocketTimeoutException e) {
            throw new CouchbaseLiteException("Timed out: " + e.getMessage(), e, CouchbaseLiteException.DOMAIN, TIMEOUT);
        } catch (IOException e) {
            throw new CouchbaseLiteException("Network error: " + e, e, CouchbaseLiteException.DOMAIN, NETWORK_ERROR);
        } catch (RuntimeException e) {
            throw new CouchbaseLiteException("Invalid _changes response: " + e, e, CouchbaseLiteException.DOMAIN, NETWORK_ERROR);
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    @SuppressWarnings("unchecked")
    private static void saveChange(Database database, JsonObject change) throws CouchbaseLiteException {
        if (!change.has("id") || change.get("id").isJsonNull()) return;
        String id = change.get("id").getAsString();
        JsonObject doc = change.has("doc") && change.get("doc").isJsonObject() ? change.getAsJsonObject("doc") : null;
        boolean deleted = isTrue(change, "deleted") || (doc != null && isTrue(doc, "_deleted"));
        if (deleted) {
            database.deleteDocument(id);
            return;
        }
        if (doc == null) return;
        String revision = null;
        if (doc.has("_rev") && doc.get("_rev").isJsonPrimitive()) {
            revision = doc.get("_rev").getAsString();
        } else if (change.has("changes") && change.get("changes").isJsonArray()
                && change.getAsJsonArray("changes").size() > 0
                && change.getAsJsonArray("changes").get(0).isJsonObject()
                && change.getAsJsonArray("changes").get(0).getAsJsonObject().has("rev")) {
            revision = change.getAsJsonArray("changes").get(0).getAsJsonObject().get("rev").getAsString();
        }
        Map<String, Object> properties = (Map<String, Object>) JsonValues.fromElement(doc);
        for (Iterator<String> keys = properties.keySet().iterator(); keys.hasNext(); ) {
            if (keys.next().startsWith("_")) keys.remove(); // _id, _rev, _revisions, ... are metadata
        }
        database.putRevision(id, properties, revision);
    }

    private static boolean isTrue(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isBoolean() && value.getAsBoolean();
    }

    private static String readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) out.write(buffer, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    // ---- local database to local database ----

    private void copyDatabases(Database pushFrom, Database pushTo, Database pullFrom, Database pullTo)
            throws CouchbaseLiteException {
        List<String> pushIds = pushFrom != null && !samePlace(pushFrom, pushTo) ? pushFrom.documentIds() : null;
        List<String> pullIds = pullFrom != null && !samePlace(pullFrom, pullTo) ? pullFrom.documentIds() : null;
        total = (pushIds != null ? pushIds.size() : 0) + (pullIds != null ? pullIds.size() : 0);
        report(ReplicatorActivityLevel.BUSY, null);
        if (pushIds != null) copy(pushFrom, pushTo, pushIds);
        if (pullIds != null) copy(pullFrom, pullTo, pullIds);
    }

    private void copy(Database from, Database to, List<String> ids) throws CouchbaseLiteException {
        long step = Math.max(1, total / 100);
        for (String id : ids) {
            if (stopRequested) return;
            Map<String, Object> properties = from.readProperties(id);
            if (properties != null) to.putRevision(id, properties, from.readRevision(id));
            completed++;
            if (completed % step == 0 || completed == total) report(ReplicatorActivityLevel.BUSY, null);
        }
    }

    private static boolean samePlace(Database a, Database b) {
        return a.getPath().equals(b.getPath());
    }

    // ---- listeners ----

    private void report(ReplicatorActivityLevel level, CouchbaseLiteException error) {
        final ReplicatorChange change =
                new ReplicatorChange(this, new ReplicatorStatus(level, new ReplicatorProgress(completed, total), error));
        for (final ListenerToken token : listeners) {
            Runnable delivery = () -> {
                if (listeners.contains(token)) token.listener.changed(change);
            };
            if (!postToMainThread(delivery)) {
                try {
                    delivery.run();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static boolean postToMainThread(Runnable runnable) {
        try {
            Looper main = Looper.getMainLooper();
            return main != null && new Handler(main).post(runnable);
        } catch (Throwable noAndroid) {
            return false;
        }
    }
}
