// Stand-in for Couchbase Lite's Index (not served by any registry): an index definition that
// Database.createIndex records under a name.
package com.couchbase.lite;

import java.util.Map;

public abstract class Index {
    Index() { }

    /** The definition as stored in the database's indexes.json. */
    abstract Map<String, Object> toDefinition();
}
