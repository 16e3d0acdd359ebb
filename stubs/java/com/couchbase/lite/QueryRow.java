// Stand-in for Couchbase Lite's query engine internals (not served by any registry): one document
// as a query sees it, with the database it came from.
package com.couchbase.lite;

import java.util.HashMap;
import java.util.Map;

final class QueryRow {
    final Database database;
    final String id;
    final Map<String, Object> properties;
    private final Map<String, Map<String, Object>> indexDefinitions;

    QueryRow(Database database, String id, Map<String, Object> properties,
             Map<String, Map<String, Object>> indexDefinitions) {
        this.database = database;
        this.id = id;
        this.properties = properties;
        this.indexDefinitions = indexDefinitions;
    }

    /** The index definition, read once per query run. */
    Map<String, Object> indexDefinition(String name) {
        if (!indexDefinitions.containsKey(name)) indexDefinitions.put(name, database.getIndexDefinition(name));
        return indexDefinitions.get(name);
    }

    static Map<String, Map<String, Object>> newIndexCache() { return new HashMap<>(); }
}
