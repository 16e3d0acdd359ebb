// Stand-in for Couchbase Lite's Document (not served by any registry): an immutable snapshot of a
// stored document's id, revision and JSON properties.
package com.couchbase.lite;

import java.util.LinkedHashMap;
import java.util.Map;

public class Document {
    final String id;
    String revisionID;
    final Map<String, Object> properties;

    Document(String id, String revisionID, Map<String, Object> properties) {
        this.id = id;
        this.revisionID = revisionID;
        this.properties = properties != null ? properties : new LinkedHashMap<>();
    }

    public String getId() { return id; }

    /** Null for a document that was never saved. */
    public String getRevisionID() { return revisionID; }

    /** Nested objects come back as Dictionary, arrays as Array, integers as Long. */
    public Object getValue(String key) { return JsonValues.wrap(properties.get(key)); }

    public String getString(String key) {
        Object value = properties.get(key);
        return value instanceof String ? (String) value : null;
    }

    /** 0 when the value is missing or not a number (booleans give 0/1). */
    public int getInt(String key) {
        Object value = properties.get(key);
        if (value instanceof Number) return ((Number) value).intValue();
        if (value instanceof Boolean) return ((Boolean) value) ? 1 : 0;
        return 0;
    }

    /** A deep, mutable copy: nested objects as HashMap, arrays as ArrayList, integers as Long. */
    @SuppressWarnings("unchecked")
    public Map<String, Object> toMap() { return (Map<String, Object>) JsonValues.toPlain(properties); }

    @Override
    public String toString() { return "Document{" + id + "@" + revisionID + ": " + properties + "}"; }
}
