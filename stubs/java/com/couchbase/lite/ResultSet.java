// Stand-in for Couchbase Lite's ResultSet (not served by any registry): the rows of one query run,
// read once: iterating or allResults() consumes the rows handed out.
package com.couchbase.lite;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public class ResultSet implements Iterable<Result> {
    private final List<Result> results;
    private int position;

    ResultSet(List<Result> results) {
        this.results = results;
    }

    /** The rows not read yet. */
    public synchronized List<Result> allResults() {
        List<Result> rest = new ArrayList<>(results.subList(position, results.size()));
        position = results.size();
        return rest;
    }

    @Override
    public Iterator<Result> iterator() {
        return new Iterator<Result>() {
            @Override public boolean hasNext() {
                synchronized (ResultSet.this) {
                    return position < results.size();
                }
            }

            @Override public Result next() {
                synchronized (ResultSet.this) {
                    if (position >= results.size()) throw new NoSuchElementException();
                    return results.get(position++);
                }
            }
        };
    }
}
