// Stand-in for Couchbase Lite's SelectResult (not served by any registry): one column of a query
// result, keyed by the property's last path component, "id" for Meta.id, else "$<position>".
package com.couchbase.lite;

public class SelectResult {
    final Expression expression;

    SelectResult(Expression expression) {
        if (expression == null) throw new IllegalArgumentException("expression must not be null");
        this.expression = expression;
    }

    public static SelectResult property(String property) {
        return new SelectResult(Expression.property(property));
    }

    public static SelectResult expression(Expression expression) {
        return new SelectResult(expression);
    }

    String columnName(int position) {
        String name = expression.columnName();
        return name != null ? name : "$" + (position + 1);
    }

    @Override
    public String toString() { return expression.toString(); }
}
