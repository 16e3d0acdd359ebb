// Stand-in for Couchbase Lite's Array (not served by any registry): a read-only view of a JSON
// array inside a document or query result; iterating yields Dictionary/Array for nested values.
package com.couchbase.lite;

import java.util.Iterator;
import java.util.List;

public class Array implements Iterable<Object> {
    final List<Object> list;

    Array(List<Object> list) {
        this.list = list;
    }

    public int count() { return list.size(); }

    public String getString(int index) {
        Object value = list.get(index);
        return value instanceof String ? (String) value : null;
    }

    @Override
    public Iterator<Object> iterator() {
        final Iterator<Object> items = list.iterator();
        return new Iterator<Object>() {
            @Override public boolean hasNext() { return items.hasNext(); }
            @Override public Object next() { return JsonValues.wrap(items.next()); }
        };
    }

    @Override
    public String toString() { return "Array" + list; }
}
