// Stand-in for Couchbase Lite's Ordering (not served by any registry): sort keys for ORDER BY,
// ascending. Values sort null < booleans < numbers < strings <
// arrays < objects.
package com.couchbase.lite;

public abstract class Ordering {
    final Expression expression;
    boolean ascending = true;

    Ordering(Expression expression) {
        if (expression == null) throw new IllegalArgumentException("expression must not be null");
        this.expression = expression;
    }

    public static SortOrder property(String property) {
        return new SortOrder(Expression.property(property));
    }

    public static SortOrder expression(Expression expression) {
        return new SortOrder(expression);
    }

    @Override
    public String toString() { return expression + (ascending ? " ASC" : " DESC"); }

    public static final class SortOrder extends Ordering {
        SortOrder(Expression expression) { super(expression); }

        public Ordering ascending() {
            ascending = true;
            return this;
        }
    }
}
