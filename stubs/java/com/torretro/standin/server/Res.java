// Stand-in for the app's three servers (not reachable here): one HTTP response built by a handler.
package com.torretro.standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

final class Res {
    final int status;
    final String contentType;
    final byte[] body;
    final Map<String, String> headers = new LinkedHashMap<>();

    Res(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body == null ? new byte[0] : body;
    }

    Res header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    static Res json(int status, JsonElement e) {
        return text(status, "application/json; charset=utf-8", Json.toJson(e));
    }

    static Res ok(JsonElement e) {
        return json(200, e);
    }

    static Res text(int status, String contentType, String s) {
        return new Res(status, contentType, s.getBytes(StandardCharsets.UTF_8));
    }

    static Res html(int status, String s) {
        return text(status, "text/html; charset=utf-8", s);
    }

    static Res xml(int status, String s) {
        return text(status, "application/xml; charset=utf-8", s);
    }

    static Res bytes(String contentType, byte[] b) {
        return new Res(200, contentType, b);
    }

    static Res empty(int status) {
        return new Res(status, null, null);
    }

    /** The edge service's error body: {"type": ..., "message": ...}. */
    static Res error(int status, String type, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("message", message);
        o.addProperty("status", status);
        return json(status, o);
    }

    static Res unauthorized() {
        return error(401, "UNAUTHORIZED", "A valid bearer token is required");
    }

    static Res forbidden(String message) {
        return error(403, "FORBIDDEN", message);
    }

    static Res notFound(String message) {
        return error(404, "NOT_FOUND", message);
    }

    static Res badRequest(String message) {
        return error(400, "BAD_REQUEST", message);
    }
}
