// Stand-in for Couchbase Lite's Dictionary (not served by any registry): a read-only view of a
// nested JSON object inside a document or query result.
package com.couchbase.lite;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Dictionary {
    final Map<String, Object> map;

    Dictionary(Map<String, Object> map) {
        this.map = map;
    }

    public List<String> getKeys() { return new ArrayList<>(map.keySet()); }

    /** Nested objects come back as Dictionary, arrays as Array. */
    public Object getValue(String key) { return JsonValues.wrap(map.get(key)); }

    public String getString(String key) {
        Object value = map.get(key);
        return value instanceof String ? (String) value : null;
    }

    public Array getArray(String key) {
        Object value = getValue(key);
        return value instanceof Array ? (Array) value : null;
    }

    @Override
    public String toString() { return "Dictionary" + map; }
}
