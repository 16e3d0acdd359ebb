// Stand-in for the app's three servers (not reachable here): one HTTP request as the handlers see it.
package com.torretro.standin.server;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

final class Req {
    final HttpExchange exchange;
    final String method;
    /** Raw (still percent-encoded) path with repeated slashes collapsed, e.g. "//a" gives "/a". */
    final String path;
    final Map<String, String> query;
    final byte[] body;
    private Matcher match;

    Req(HttpExchange exchange) throws IOException {
        this.exchange = exchange;
        this.method = exchange.getRequestMethod().toUpperCase();
        String raw = exchange.getRequestURI().getRawPath();
        this.path = raw == null || raw.isEmpty() ? "/" : raw.replaceAll("/{2,}", "/");
        this.query = parseForm(exchange.getRequestURI().getRawQuery());
        this.body = readAll(exchange.getRequestBody());
    }

    void setMatch(Matcher m) {
        match = m;
    }

    /** A route capture, percent-decoded once (path rules, so "+" stays "+"). */
    String group(int i) {
        return decodePath(match.group(i));
    }

    /** A route capture decoded until stable, for ids the client encoded twice. */
    String groupFullyDecoded(int i) {
        String v = match.group(i);
        for (int n = 0; n < 3 && v.contains("%"); n++) {
            String d = decodePath(v);
            if (d.equals(v)) {
                break;
            }
            v = d;
        }
        return v;
    }

    String param(String name) {
        return query.get(name);
    }

    String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    List<String> headers(String name) {
        List<String> values = exchange.getRequestHeaders().get(name);
        return values == null ? Collections.emptyList() : values;
    }

    String cookie(String name) {
        for (String header : headers("Cookie")) {
            for (String part : header.split(";")) {
                int eq = part.indexOf('=');
                if (eq > 0 && part.substring(0, eq).trim().equals(name)) {
                    return part.substring(eq + 1).trim();
                }
            }
        }
        return null;
    }

    String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The body as JSON, or null when it is empty or not JSON. */
    JsonElement json() {
        try {
            String t = text().trim();
            return t.isEmpty() ? null : Json.parse(t);
        } catch (RuntimeException e) {
            return null;
        }
    }

    Map<String, String> form() {
        return parseForm(text());
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return out;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return out;
    }

    static String decodePath(String s) {
        // URLDecoder would turn "+" into a space, which path segments do not do.
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
