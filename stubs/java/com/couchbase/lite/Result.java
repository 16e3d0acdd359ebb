// Stand-in for Couchbase Lite's Result (not served by any registry): one query row, read by the
// SELECT result keys; nested objects come back as Dictionary, arrays as Array.
package com.couchbase.lite;

import java.util.List;

public final class Result {
    private final List<String> keys;
    private final List<Object> values;

    Result(List<String> keys, List<Object> values) {
        this.keys = keys;
        this.values = values;
    }

    /** The value under the key (the first column of that name), or null. */
    public Object getValue(String key) {
        int index = keys.indexOf(key);
        return index >= 0 ? JsonValues.wrap(values.get(index)) : null;
    }

    public String getString(String key) {
        Object value = getValue(key);
        return value instanceof String ? (String) value : null;
    }

    public Dictionary getDictionary(String key) {
        Object value = getValue(key);
        return value instanceof Dictionary ? (Dictionary) value : null;
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder("Result{");
        for (int i = 0; i < keys.size(); i++) {
            if (i > 0) s.append(", ");
            s.append(keys.get(i)).append('=').append(values.get(i));
        }
        return s.append('}').toString();
    }
}
