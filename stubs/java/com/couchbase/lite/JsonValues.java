// Stand-in for Couchbase Lite's internal value handling (not served by any registry): reads and
// writes document bodies as JSON with Gson, wraps nested objects/arrays as Dictionary/Array, and
// compares values for queries.
package com.couchbase.lite;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class JsonValues {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private JsonValues() { }

    /** Parses a JSON object into plain values (LinkedHashMap, ArrayList, String, Long, Double, Boolean, null). */
    @SuppressWarnings("unchecked")
    static Map<String, Object> parseObject(String json) {
        Object value = fromElement(JsonParser.parseString(json));
        if (!(value instanceof Map)) throw new IllegalArgumentException("not a JSON object");
        return (Map<String, Object>) value;
    }

    static Object fromElement(JsonElement element) {
        if (element == null || element.isJsonNull()) return null;
        if (element.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : ((JsonObject) element).entrySet()) {
                map.put(e.getKey(), fromElement(e.getValue()));
            }
            return map;
        }
        if (element.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement e : (JsonArray) element) list.add(fromElement(e));
            return list;
        }
        JsonPrimitive p = element.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean();
        if (p.isString()) return p.getAsString();
        // Integral numbers come back as Long, like Couchbase Lite does; others as Double.
        String text = p.getAsString();
        if (text.indexOf('.') < 0 && text.indexOf('e') < 0 && text.indexOf('E') < 0) {
            try {
                return Long.parseLong(text);
            } catch (NumberFormatException ignored) {
                // too big for a long: read as a double
            }
        }
        return p.getAsDouble();
    }

    static String toJson(Map<String, Object> properties) {
        return GSON.toJson(properties);
    }

    /** Turns stored plain values into what the getters hand out: Dictionary for maps, Array for lists. */
    @SuppressWarnings("unchecked")
    static Object wrap(Object value) {
        if (value instanceof Map) return new Dictionary((Map<String, Object>) value);
        if (value instanceof List) return new Array((List<Object>) value);
        return value;
    }

    /** Deep copy into plain Java values (HashMap, ArrayList), unwrapping Dictionary/Array. */
    static Object toPlain(Object value) {
        if (value instanceof Dictionary) value = ((Dictionary) value).map;
        if (value instanceof Array) value = ((Array) value).list;
        if (value instanceof Map) {
            Map<String, Object> copy = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                copy.put(String.valueOf(e.getKey()), toPlain(e.getValue()));
            }
            return copy;
        }
        if (value instanceof List) {
            List<Object> copy = new ArrayList<>();
            for (Object o : (List<?>) value) copy.add(toPlain(o));
            return copy;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) return ((Float) value).doubleValue();
        return value;
    }

    /** Follows a dotted key path ("dMD.dT") through nested maps; null when any step is missing. */
    static Object valueAtPath(Map<String, Object> properties, String path) {
        Object current = properties;
        for (String part : path.split("\\.")) {
            if (!(current instanceof Map)) return null;
            current = ((Map<?, ?>) current).get(part);
        }
        return current;
    }

    /** Query equality: null never equals anything; numbers compare by value. */
    static boolean queryEquals(Object a, Object b) {
        if (a == null || b == null) return false;
        if (a instanceof Number && b instanceof Number) return compareNumbers((Number) a, (Number) b) == 0;
        return a.equals(b);
    }

    /** Query ordering: null, booleans, numbers, strings, arrays, objects. */
    static int compare(Object a, Object b) {
        int ra = rank(a);
        int rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        switch (ra) {
            case 1: return Boolean.compare((Boolean) a, (Boolean) b);
            case 2: return compareNumbers((Number) a, (Number) b);
            case 3: return ((String) a).compareTo((String) b);
            case 4: {
                List<?> la = (List<?>) a;
                List<?> lb = (List<?>) b;
                for (int i = 0; i < Math.min(la.size(), lb.size()); i++) {
                    int c = compare(la.get(i), lb.get(i));
                    if (c != 0) return c;
                }
                return Integer.compare(la.size(), lb.size());
            }
            case 5: return Integer.compare(((Map<?, ?>) a).size(), ((Map<?, ?>) b).size());
            default: return 0;
        }
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return 1;
        if (v instanceof Number) return 2;
        if (v instanceof String) return 3;
        if (v instanceof List) return 4;
        if (v instanceof Map) return 5;
        return 6;
    }

    private static int compareNumbers(Number a, Number b) {
        boolean integral = (a instanceof Long || a instanceof Integer || a instanceof Short || a instanceof Byte)
                && (b instanceof Long || b instanceof Integer || b instanceof Short || b instanceof Byte);
        if (integral) return Long.compare(a.longValue(), b.longValue());
        return Double.compare(a.doubleValue(), b.doubleValue());
    }
}
