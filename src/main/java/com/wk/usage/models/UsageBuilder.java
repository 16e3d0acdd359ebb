/*
 * Fluent builder for Usage: it fixes a random id and the given creation time, collects attributes
 * into one map, and passes that map to the built Usage.
 */
package com.wk.usage.models;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UsageBuilder {

    private String id;
    private long creation;
    private Map<String, Object> mapAttributes;
    private String type;

    private UsageBuilder(String type, long creation) {
        // A new random UUID per builder; calling build twice gives two Usages with the same id
        // sharing one map.
        this.id = UUID.randomUUID().toString();
        this.creation = creation;
        this.type = type;
    }

    public static UsageBuilder createEvent(String type, long creation) {
        return new UsageBuilder(type, creation);
    }

    public UsageBuilder addAttribute(String attributeName, String attributeValue) {
        // Created lazily, so a builder with no attributes builds a Usage whose attributes are
        // null.
        if (mapAttributes == null) {
            mapAttributes = new HashMap<String, Object>();
        }
        // A repeated name overwrites the earlier value.
        mapAttributes.put(attributeName, attributeValue);
        return this;
    }

    public UsageBuilder addAttribute(String attributeName, Number attributeValue) {
        if (mapAttributes == null) {
            mapAttributes = new HashMap<String, Object>();
        }
        mapAttributes.put(attributeName, attributeValue);
        return this;
    }

    public UsageBuilder addAttributes(Map map) {
        if (mapAttributes == null) {
            mapAttributes = new HashMap<String, Object>();
        }
        mapAttributes.putAll(map);
        return this;
    }


    public Usage build() {
        return new Usage(id, creation, mapAttributes, type);
    }
}
