// Stand-in for Couchbase Lite's FullTextIndexItem (not served by any registry): one property whose
// text a full-text index covers.
package com.couchbase.lite;

public final class FullTextIndexItem {
    final String property;

    private FullTextIndexItem(String property) {
        this.property = property;
    }

    public static FullTextIndexItem property(String property) {
        if (property == null) throw new IllegalArgumentException("property must not be null");
        return new FullTextIndexItem(property);
    }
}
