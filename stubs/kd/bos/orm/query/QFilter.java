// Stand-in for the host platform's kd.bos.orm.query.QFilter.
package kd.bos.orm.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import host.Values;

/**
 * A condition on a property (dotted paths allowed) with and/or parts. and/or change this filter
 * itself and return it. toString gives text that DataSet.filter accepts.
 */
public class QFilter implements Serializable {
    private String property;
    private final String cp;
    private final Object value;
    /** the expression of QFilter.of, or null */
    private final String expression;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
        this.expression = null;
    }

    private QFilter(String expression) {
        this.property = null;
        this.cp = null;
        this.value = null;
        this.expression = expression;
    }

    /** A filter written as an expression; ? marks take the parameters in order. */
    public static QFilter of(String expression, Object... params) {
        StringBuilder sb = new StringBuilder();
        int p = 0;
        for (char c : expression.toCharArray()) {
            if (c == '?' && params != null && p < params.length) {
                sb.append(literal(params[p++]));
            } else {
                sb.append(c);
            }
        }
        return new QFilter(sb.toString());
    }

    public String getProperty() {
        return property;
    }

    public void __setProperty(String property) {
        this.property = property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    /** The expression of a filter made by of(), else null. */
    public String getExpression() {
        return expression;
    }

    /** The and/or parts: {"and" or "or", QFilter}. */
    public List<Object[]> getNests() {
        return nests;
    }

    public QFilter and(QFilter other) {
        if (other != null) {
            nests.add(new Object[]{"and", other});
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter other) {
        if (other != null) {
            nests.add(new Object[]{"or", other});
        }
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    private static String literal(Object v) {
        v = Values.idOf(v);
        if (v == null) {
            return "''";
        }
        if (v instanceof Number) {
            return v instanceof java.math.BigDecimal ? ((java.math.BigDecimal) v).toPlainString() : v.toString();
        }
        if (v instanceof Boolean) {
            return ((Boolean) v) ? "1" : "0";
        }
        if (v instanceof Date) {
            return "'" + Values.format((Date) v) + "'";
        }
        return "'" + v.toString().replace("'", "''") + "'";
    }

    private String own() {
        if (expression != null) {
            return expression;
        }
        String op = cp.trim().toLowerCase();
        if ("in".equals(op) || "not in".equals(op)) {
            StringBuilder sb = new StringBuilder();
            for (Object e : Values.elements(value)) {
                sb.append(sb.length() == 0 ? "" : ",").append(literal(e));
            }
            return property + " " + op + " (" + sb + ")";
        }
        return property + " " + op + " " + literal(value);
    }

    @Override
    public String toString() {
        // parts apply left to right, so a change between AND and OR brackets what came before
        String text = own();
        String last = null;
        for (Object[] n : nests) {
            QFilter f = (QFilter) n[1];
            String op = ((String) n[0]).toUpperCase();
            if (last != null && !last.equals(op)) {
                text = "(" + text + ")";
            }
            text = text + " " + op + " " + (f.nests.isEmpty() ? f.toString() : "(" + f + ")");
            last = op;
        }
        return text;
    }
}
