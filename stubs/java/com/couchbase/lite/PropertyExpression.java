// Stand-in for Couchbase Lite's PropertyExpression (not served by any registry): a document
// property by key path ("content.title" reads title inside content).
package com.couchbase.lite;

public final class PropertyExpression extends Expression {
    final String path;

    PropertyExpression(String path) {
        this.path = path;
    }

    @Override
    Object evaluate(QueryRow row) {
        return JsonValues.valueAtPath(row.properties, path);
    }

    /** The last path component, as Couchbase Lite names result columns ("content.title" gives "title"). */
    @Override
    String columnName() {
        int dot = path.lastIndexOf('.');
        return dot >= 0 ? path.substring(dot + 1) : path;
    }

    @Override
    public String toString() { return "." + path; }
}
