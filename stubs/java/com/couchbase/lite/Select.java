// Stand-in for Couchbase Lite's Select (not served by any registry): the SELECT clause, completed
// by from(DataSource).
package com.couchbase.lite;

public final class Select {
    private final SelectResult[] results;

    Select(SelectResult... results) {
        if (results == null || results.length == 0) throw new IllegalArgumentException("select needs at least one result");
        this.results = results.clone();
    }

    public From from(DataSource dataSource) {
        return new From(results, dataSource);
    }
}
