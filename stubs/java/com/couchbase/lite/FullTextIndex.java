// Stand-in for Couchbase Lite's FullTextIndex (not served by any registry): the properties whose
// words FullTextFunction.match searches, with the language and accent settings.
package com.couchbase.lite;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FullTextIndex extends Index {
    private final FullTextIndexItem[] items;
    private boolean ignoreAccents;
    private String language = "en";

    FullTextIndex(FullTextIndexItem... items) {
        this.items = items.clone();
    }

    /** When true, accents are dropped before words are compared ("café" matches "cafe"). */
    public FullTextIndex ignoreAccents(boolean ignoreAccents) {
        this.ignoreAccents = ignoreAccents;
        return this;
    }

    /** Recorded only: words are matched by prefix, without stemming or stop words. */
    public FullTextIndex setLanguage(String language) {
        this.language = language;
        return this;
    }

    @Override
    Map<String, Object> toDefinition() {
        List<Object> properties = new ArrayList<>();
        for (FullTextIndexItem item : items) properties.add(item.property);
        Map<String, Object> definition = new LinkedHashMap<>();
        definition.put("type", "full-text");
        definition.put("properties", properties);
        definition.put("language", language);
        definition.put("ignoreAccents", ignoreAccents);
        return definition;
    }
}
