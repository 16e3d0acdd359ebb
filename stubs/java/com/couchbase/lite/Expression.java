// Stand-in for Couchbase Lite's Expression (not served by any registry): the query expressions
// the app builds (property, string, intValue, equalTo, and, in), evaluated against each document.
package com.couchbase.lite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class Expression {
    Expression() { }

    public static PropertyExpression property(String property) {
        if (property == null) throw new IllegalArgumentException("property must not be null");
        return new PropertyExpression(property);
    }

    public static Expression string(String value) {
        return new Constant(value);
    }

    public static Expression intValue(int value) {
        return new Constant((long) value);
    }

    /** True when both sides have a value and the values are equal (numbers by value). */
    public Expression equalTo(Expression expression) {
        return new Binary(this, "=", expression);
    }

    public Expression and(Expression expression) {
        return new Binary(this, "AND", expression);
    }

    /** True when this value equals any of the given ones. */
    public Expression in(Expression... expressions) {
        return new In(this, expressions);
    }

    /** The value for one document: plain JSON values (Map, List, String, Long, Double, Boolean) or null. */
    abstract Object evaluate(QueryRow row) throws CouchbaseLiteException;

    /** The result key a SelectResult of this expression gets, or null for a positional "$n" key. */
    String columnName() { return null; }

    static boolean isTrue(Object value) {
        if (value instanceof Boolean) return (Boolean) value;
        if (value instanceof Number) return ((Number) value).doubleValue() != 0;
        return false;
    }

    static final class Constant extends Expression {
        private final Object value;

        Constant(Object value) { this.value = value; }

        @Override Object evaluate(QueryRow row) { return value; }

        @Override public String toString() {
            return value instanceof String ? "'" + ((String) value).replace("'", "''") + "'" : String.valueOf(value);
        }
    }

    static final class Binary extends Expression {
        private final Expression left;
        private final String operator;
        private final Expression right;

        Binary(Expression left, String operator, Expression right) {
            if (right == null) throw new IllegalArgumentException("expression must not be null");
            this.left = left;
            this.operator = operator;
            this.right = right;
        }

        @Override Object evaluate(QueryRow row) throws CouchbaseLiteException {
            if ("AND".equals(operator)) return isTrue(left.evaluate(row)) && isTrue(right.evaluate(row));
            return JsonValues.queryEquals(left.evaluate(row), right.evaluate(row));
        }

        @Override public String toString() { return "(" + left + " " + operator + " " + right + ")"; }
    }

    static final class In extends Expression {
        private final Expression value;
        private final List<Expression> candidates;

        In(Expression value, Expression... candidates) {
            this.value = value;
            this.candidates = new ArrayList<>(Arrays.asList(candidates));
        }

        @Override Object evaluate(QueryRow row) throws CouchbaseLiteException {
            Object v = value.evaluate(row);
            for (Expression candidate : candidates) {
                if (JsonValues.queryEquals(v, candidate.evaluate(row))) return true;
            }
            return false;
        }

        @Override public String toString() { return "(" + value + " IN " + candidates + ")"; }
    }
}
