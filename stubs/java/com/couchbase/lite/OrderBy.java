// Stand-in for Couchbase Lite's OrderBy (not served by any registry): a runnable query whose rows
// are sorted by the given orderings, in turn.
package com.couchbase.lite;

public final class OrderBy extends AbstractQuery {
    OrderBy(AbstractQuery query, Ordering... orderings) {
        super(query.results, query.dataSource, query.where, orderings);
    }
}
