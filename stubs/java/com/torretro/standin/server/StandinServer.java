// Stand-in for the app's three servers, none of which can be reached here: the edge REST service
// (services/lexiMobileEdge/...), the update server (XML account calls, update checks, module
// downloads) and the content Sync Gateway (sessions, _changes, documents, prebuilt datasets).
// One HTTP server on 127.0.0.1 serves all three from the data files in stubs/data.
package com.torretro.standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stand-in server. {@link #start()} binds a free port on 127.0.0.1 and loads the data from
 * stubs/data (relative to the working directory or one of its parents; the system property
 * "standin.data" names another folder). The app reaches it through its own settings:
 * edge server = {@link #getEdgeUrl()}, update server = {@link #getUpdateServerUrl()}, Couchbase
 * gateway = {@link #getGatewayUrl()}, gateway signing key = {@link #getSigningKey()}.
 */
public final class StandinServer {

    interface Handler {
        Res handle(Req r) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, Pattern pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.handler = handler;
        }
    }

    final Path dataDir;
    private final List<Route> routes = new ArrayList<>();
    private HttpServer http;
    private ExecutorService pool;
    String baseUrl;
    JsonObject settings;
    String signingKeyText;
    byte[] signingKey;
    List<JsonObject> identityProviders = new ArrayList<>();
    JsonObject products;
    Accounts accounts;
    Content content;
    Modules modules;
    JsonObject kidneyDosing;

    final List<JsonObject> usageEvents = Collections.synchronizedList(new ArrayList<>());
    final List<JsonObject> sentEmails = Collections.synchronizedList(new ArrayList<>());
    /** Sync Gateway sessions: id to {email, channels, expires}. */
    final Map<String, JsonObject> sessions = new ConcurrentHashMap<>();

    private StandinServer(Path dataDir) {
        this.dataDir = dataDir;
    }

    /** Starts a server on a free port with the data from stubs/data. */
    public static StandinServer start() throws IOException {
        return start(resolveDataDir());
    }

    /** Starts a server on a free port with the data in the given folder. */
    public static StandinServer start(Path dataDir) throws IOException {
        StandinServer s = new StandinServer(dataDir);
        s.open();
        return s;
    }

    static Path resolveDataDir() {
        String prop = System.getProperty("standin.data");
        if (prop != null && !prop.isEmpty()) {
            return Paths.get(prop).toAbsolutePath();
        }
        Path dir = Paths.get("").toAbsolutePath();
        for (int i = 0; i < 5 && dir != null; i++, dir = dir.getParent()) {
            Path candidate = dir.resolve("stubs").resolve("data");
            if (Files.isDirectory(candidate)) {
                return candidate;
            }
        }
        return Paths.get("stubs", "data").toAbsolutePath();
    }

    private void open() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        load();
        new EdgeApi(this).register();
        new UpdateServerApi(this).register();
        new SyncGatewayApi(this).register();
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::dispatch);
        http.start();
    }

    private void load() throws IOException {
        settings = read("server.json").getAsJsonObject();
        signingKeyText = Json.str(settings, "signingKey");
        signingKey = Jwt.key(signingKeyText);
        System.setProperty(SsoTokens.SIGNING_KEY_PROPERTY, signingKeyText);
        for (JsonElement e : read("identity-providers.json").getAsJsonArray()) {
            identityProviders.add(e.getAsJsonObject());
        }
        products = read("products.json").getAsJsonObject();
        kidneyDosing = read("kidneydosing.json").getAsJsonObject();
        accounts = new Accounts(signingKey);
        accounts.load(read("accounts.json"));
        content = new Content(baseUrl);
        content.load(dataDir.resolve("datasets"), this::read);
        modules = new Modules();
        modules.load(Json.arr(products, "modules"), dataDir.resolve("modules"),
                Files.createTempDirectory("standin-modules"));
    }

    /** Reads a data file with "${baseUrl}" (http, ending in "/") and "${wsBaseUrl}" filled in. */
    JsonElement read(String name) throws IOException {
        return read(dataDir.resolve(name));
    }

    JsonElement read(Path file) throws IOException {
        String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8)
                .replace("${baseUrl}", baseUrl)
                .replace("${wsBaseUrl}", "ws" + baseUrl.substring(4));
        return Json.parse(text);
    }

    void route(String method, String regex, Handler handler) {
        routes.add(new Route(method, Pattern.compile(regex), handler));
    }

    private void dispatch(HttpExchange ex) throws IOException {
        Res res;
        try {
            Req req = new Req(ex);
            res = null;
            boolean pathKnown = false;
            for (Route route : routes) {
                Matcher m = route.pattern.matcher(req.path);
                if (m.matches()) {
                    pathKnown = true;
                    if (route.method.equals(req.method)
                            || (route.method.equals("GET") && req.method.equals("HEAD"))) {
                        req.setMatch(m);
                        res = route.handler.handle(req);
                        break;
                    }
                }
            }
            if (res == null) {
                res = pathKnown ? Res.error(405, "METHOD_NOT_ALLOWED", req.method + " " + req.path)
                        : Res.notFound("No such resource: " + req.path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            res = Res.error(500, "INTERNAL_SERVER_ERROR", String.valueOf(e));
        }
        try {
            for (Map.Entry<String, String> h : res.headers.entrySet()) {
                ex.getResponseHeaders().add(h.getKey(), h.getValue());
            }
            if (res.contentType != null) {
                ex.getResponseHeaders().set("Content-Type", res.contentType);
            }
            boolean noBody = res.status == 204 || res.status == 304 || ex.getRequestMethod().equalsIgnoreCase("HEAD");
            ex.sendResponseHeaders(res.status, noBody ? -1 : res.body.length);
            if (!noBody) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(res.body);
                }
            }
        } finally {
            ex.close();
        }
    }

    /** "http://127.0.0.1:<port>/". */
    public String getBaseUrl() {
        return baseUrl;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** For the app setting "EdgeServer": the base URL, with its trailing slash. */
    public String getEdgeUrl() {
        return baseUrl;
    }

    /** For the app setting "UpdateServer": the base URL without the trailing slash. */
    public String getUpdateServerUrl() {
        return baseUrl.substring(0, baseUrl.length() - 1);
    }

    /** For the app setting "couchBaseGateway": the base URL, with its trailing slash. */
    public String getGatewayUrl() {
        return baseUrl;
    }

    /** For the app setting "couchbaseGatewaySigningKey": the base64url HS256 key. */
    public String getSigningKey() {
        return signingKeyText;
    }

    public Path getDataDir() {
        return dataDir;
    }

    /** The usage records received at services/lexiMobileEdge/usage/json, oldest first. */
    public List<JsonObject> getUsageEvents() {
        synchronized (usageEvents) {
            return new ArrayList<>(usageEvents);
        }
    }

    /** The emails the server "sent" (MFA codes, password resets): {to, subject, body, code}. */
    public List<JsonObject> getSentEmails() {
        synchronized (sentEmails) {
            return new ArrayList<>(sentEmails);
        }
    }

    /** The code in the latest MFA email sent to the address, or null. */
    public String getLastMfaCode(String email) {
        String code = null;
        for (JsonObject m : getSentEmails()) {
            if (email.equalsIgnoreCase(Json.str(m, "to")) && m.has("code")) {
                code = Json.str(m, "code");
            }
        }
        return code;
    }

    /** The policy acceptances recorded for the account: {documentId, version, acceptanceDateMs}. */
    public List<JsonObject> getPolicyAcceptances(String email) {
        Accounts.Account a = accounts.find(email);
        if (a == null) {
            return new ArrayList<>();
        }
        synchronized (a) {
            return new ArrayList<>(a.policyAcceptances);
        }
    }

    /** The devices currently registered to the account. */
    public List<String> getRegisteredDevices(String email) {
        Accounts.Account a = accounts.find(email);
        if (a == null) {
            return new ArrayList<>();
        }
        synchronized (accounts) {
            return new ArrayList<>(a.devices);
        }
    }

    /** Publishes a changed revision of a content document: {@code change} edits a copy of its properties. */
    public void reviseDocument(String id, java.util.function.Consumer<JsonObject> change) {
        JsonObject props = content.docs.get(id).props.deepCopy();
        change.accept(props);
        content.revise(id, props);
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
        if (pool != null) {
            pool.shutdownNow();
        }
    }

    void email(String to, String subject, String body, String code) {
        JsonObject m = new JsonObject();
        m.addProperty("to", to);
        m.addProperty("subject", subject);
        m.addProperty("body", body);
        if (code != null) {
            m.addProperty("code", code);
        }
        m.addProperty("sentAtMs", System.currentTimeMillis());
        sentEmails.add(m);
        System.out.println("standin: mail to " + to + ": " + subject + (code != null ? " (code " + code + ")" : ""));
    }

    /** The identity provider with this path parameter, or null. */
    JsonObject provider(String pathParam) {
        for (JsonObject p : identityProviders) {
            if (Json.str(p, "pathParam", "").equalsIgnoreCase(pathParam)) {
                return p;
            }
        }
        return null;
    }

    JsonArray providersJson() {
        JsonArray a = new JsonArray();
        for (JsonObject p : identityProviders) {
            a.add(p);
        }
        return a;
    }

    static String lower(String s) {
        return s == null ? "" : s.toLowerCase(Locale.ROOT);
    }

    /** Starts the server, prints its base URL and keeps running until the process ends. */
    public static void main(String[] args) throws Exception {
        if (args.length > 0) {
            System.setProperty("standin.data", args[0]);
        }
        StandinServer s = start();
        System.out.println(s.getBaseUrl());
        System.out.flush();
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        new CountDownLatch(1).await();
    }
}
