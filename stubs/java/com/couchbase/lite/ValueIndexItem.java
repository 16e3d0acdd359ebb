// Stand-in for Couchbase Lite's ValueIndexItem (not served by any registry): one expression of a
// value index.
package com.couchbase.lite;

public final class ValueIndexItem {
    final Expression expression;

    private ValueIndexItem(Expression expression) {
        this.expression = expression;
    }

    public static ValueIndexItem expression(Expression expression) {
        if (expression == null) throw new IllegalArgumentException("expression must not be null");
        return new ValueIndexItem(expression);
    }
}
