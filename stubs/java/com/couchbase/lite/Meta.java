// Stand-in for Couchbase Lite's Meta (not served by any registry): Meta.id, the document ID as a
// query expression; its result key is "id".
package com.couchbase.lite;

public final class Meta {
    public static final Expression id = new IdExpression();

    private Meta() { }

    static final class IdExpression extends Expression {
        @Override Object evaluate(QueryRow row) { return row.id; }

        @Override String columnName() { return "id"; }

        @Override public String toString() { return "META().id"; }
    }
}
