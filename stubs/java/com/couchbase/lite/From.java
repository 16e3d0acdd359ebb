// Stand-in for Couchbase Lite's From (not served by any registry): a runnable query over all
// documents of a database, refined by where/orderBy.
package com.couchbase.lite;

public final class From extends AbstractQuery {
    From(SelectResult[] results, DataSource dataSource) {
        super(results, dataSource, null, null);
    }

    public Where where(Expression expression) {
        return new Where(this, expression);
    }

    public OrderBy orderBy(Ordering... orderings) {
        return new OrderBy(this, orderings);
    }
}
