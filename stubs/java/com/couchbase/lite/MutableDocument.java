// Stand-in for Couchbase Lite's MutableDocument (not served by any registry): a document being
// built before Database.save; a null id gets a random UUID.
package com.couchbase.lite;

import java.util.LinkedHashMap;
import java.util.UUID;

public class MutableDocument extends Document {

    public MutableDocument(String id) {
        super(id != null ? id : UUID.randomUUID().toString(), null, new LinkedHashMap<>());
    }

    public MutableDocument setString(String key, String value) {
        properties.put(key, value);
        return this;
    }
}
