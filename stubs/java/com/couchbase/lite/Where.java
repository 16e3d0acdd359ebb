// Stand-in for Couchbase Lite's Where (not served by any registry): a runnable query keeping the
// documents for which the expression is true.
package com.couchbase.lite;

public final class Where extends AbstractQuery {
    Where(AbstractQuery query, Expression expression) {
        super(query.results, query.dataSource, expression, null);
        if (expression == null) throw new IllegalArgumentException("expression must not be null");
    }

    public OrderBy orderBy(Ordering... orderings) {
        return new OrderBy(this, orderings);
    }
}
