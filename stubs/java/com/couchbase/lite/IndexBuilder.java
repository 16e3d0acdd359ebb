// Stand-in for Couchbase Lite's IndexBuilder (not served by any registry): builds value and
// full-text index definitions.
package com.couchbase.lite;

public final class IndexBuilder {
    private IndexBuilder() { }

    public static ValueIndex valueIndex(ValueIndexItem... items) {
        return new ValueIndex(items);
    }

    public static FullTextIndex fullTextIndex(FullTextIndexItem... items) {
        return new FullTextIndex(items);
    }
}
