// Stand-in for Couchbase Lite's ValueIndex (not served by any registry): recorded with its
// expressions; queries scan the documents, so it changes results in no way.
package com.couchbase.lite;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ValueIndex extends Index {
    private final ValueIndexItem[] items;

    ValueIndex(ValueIndexItem... items) {
        this.items = items.clone();
    }

    @Override
    Map<String, Object> toDefinition() {
        List<Object> expressions = new ArrayList<>();
        for (ValueIndexItem item : items) expressions.add(item.expression.toString());
        Map<String, Object> definition = new LinkedHashMap<>();
        definition.put("type", "value");
        definition.put("expressions", expressions);
        return definition;
    }
}
