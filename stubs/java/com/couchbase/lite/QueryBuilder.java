// Stand-in for Couchbase Lite's QueryBuilder (not served by any registry): entry point of the
// SELECT ... FROM ... WHERE ... ORDER BY chain.
package com.couchbase.lite;

public final class QueryBuilder {
    private QueryBuilder() { }

    public static Select select(SelectResult... results) {
        return new Select(results);
    }
}
