// Stand-in for Couchbase Lite's AbstractQuery (not served by any registry): runs a query by
// reading every document of the database from disk, filtering with the WHERE expression, sorting
// and projecting the SELECT results.
package com.couchbase.lite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Unlike the library's query, this one takes no parameters and has no change listeners.
 */
public abstract class AbstractQuery {
    final SelectResult[] results;
    final DataSource dataSource;
    final Expression where;
    final Ordering[] orderings;

    AbstractQuery(SelectResult[] results, DataSource dataSource, Expression where, Ordering[] orderings) {
        if (dataSource == null) throw new IllegalArgumentException("data source must not be null");
        this.results = results;
        this.dataSource = dataSource;
        this.where = where;
        this.orderings = orderings != null ? orderings.clone() : new Ordering[0];
    }

    public ResultSet execute() throws CouchbaseLiteException {
        Database database = dataSource.database;
        Map<String, Map<String, Object>> indexCache = QueryRow.newIndexCache();

        final List<QueryRow> rows = new ArrayList<>();
        for (String id : database.documentIds()) {
            Map<String, Object> properties = database.readProperties(id);
            if (properties == null) continue; // removed meanwhile
            QueryRow row = new QueryRow(database, id, properties, indexCache);
            if (where == null || Expression.isTrue(where.evaluate(row))) rows.add(row);
        }

        if (orderings.length > 0) {
            final List<Object[]> keyed = new ArrayList<>();
            for (QueryRow row : rows) {
                Object[] entry = new Object[orderings.length + 1];
                for (int i = 0; i < orderings.length; i++) entry[i] = orderings[i].expression.evaluate(row);
                entry[orderings.length] = row;
                keyed.add(entry);
            }
            Collections.sort(keyed, (a, b) -> {
                for (int i = 0; i < orderings.length; i++) {
                    int c = JsonValues.compare(a[i], b[i]);
                    if (c != 0) return orderings[i].ascending ? c : -c;
                }
                return 0;
            });
            rows.clear();
            for (Object[] entry : keyed) rows.add((QueryRow) entry[orderings.length]);
        }

        List<String> names = new ArrayList<>();
        for (int i = 0; i < results.length; i++) names.add(results[i].columnName(i));
        List<Result> out = new ArrayList<>();
        for (QueryRow row : rows) {
            List<Object> values = new ArrayList<>();
            for (SelectResult result : results) values.add(result.expression.evaluate(row));
            out.add(new Result(names, values));
        }
        return new ResultSet(out);
    }

    /** The query as text and how it runs (a scan of the database's document files). */
    public String explain() throws CouchbaseLiteException {
        // The library returns the plan SQLite produces; this text is put together from the query
        // parts, and its SCAN, SEARCH and B-TREE lines are fixed wording rather than a measured
        // plan.
        StringBuilder text = new StringBuilder("SELECT ");
        text.append(join(Arrays.asList(results)));
        text.append("\nFROM ").append(dataSource);
        if (where != null) text.append("\nWHERE ").append(where);
        if (orderings.length > 0) text.append("\nORDER BY ").append(join(Arrays.asList(orderings)));
        text.append("\n\nSCAN ").append(dataSource.database.getCount()).append(" documents in ")
                .append(dataSource.database.getPath()).append("docs");
        if (where != null && where.toString().contains("MATCH(")) text.append("\nSEARCH full-text index (prefix match)");
        if (orderings.length > 0) text.append("\nUSE TEMP B-TREE FOR ORDER BY");
        return text.toString();
    }

    private static String join(List<?> items) {
        StringBuilder s = new StringBuilder();
        for (Object item : items) {
            if (s.length() > 0) s.append(", ");
            s.append(item);
        }
        return s.toString();
    }
}
