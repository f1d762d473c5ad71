// Stand-in for the host platform: the expression language of its queries and data sets.
package host;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.Function;

/**
 * Field names (dots allowed), numbers, 'text', + - * /, comparisons, and/or/not, is [not] null,
 * [not] in (...), [not] like, CASE WHEN .. THEN .. ELSE .. END, Year(), Month(), concat(),
 * Cast(x as Type), len(), and "expr [AS] alias" in select lists.
 */
public abstract class Expr {

    /** Evaluates with the values of the names the expression reads. */
    public abstract Object eval(Function<String, Object> vars);

    /** The DataType name of the result (String, Integer, Long, BigDecimal, Boolean, Date...). */
    public abstract String type(Function<String, String> names);

    /** Adds the field names the expression reads. */
    public void names(List<String> out) {
    }

    /** One select item: an expression and the column name it gives. */
    public static final class Item {
        public final Expr expr;
        public final String name;

        Item(Expr expr, String name) {
            this.expr = expr;
            this.name = name;
        }
    }

    public static Expr parse(String text) {
        Parser p = new Parser(text);
        Expr e = p.expr();
        p.expectEnd();
        return e;
    }

    /** A select list split at top-level commas; each item may end with [AS] alias. */
    public static List<Item> parseList(String text) {
        Parser p = new Parser(text);
        List<Item> items = new ArrayList<>();
        while (true) {
            int start = p.pos();
            Expr e = p.expr();
            String raw = p.text(start, p.pos()).trim();
            String name = e instanceof Name ? ((Name) e).name : raw;
            if (p.accept("as")) {
                name = p.ident();
            } else if (p.peekIdent()) {
                name = p.ident();
            }
            items.add(new Item(e, name));
            if (!p.acceptSym(",")) {
                break;
            }
        }
        p.expectEnd();
        return items;
    }

    public static boolean truth(Object v) {
        Boolean b = Values.toBool(v);
        return b != null && b;
    }

    // ---------------------------------------------------------------- nodes

    static final class Name extends Expr {
        final String name;

        Name(String name) {
            this.name = name;
        }

        public Object eval(Function<String, Object> vars) {
            return vars.apply(name);
        }

        public String type(Function<String, String> names) {
            String t = names.apply(name);
            return t == null ? "String" : t;
        }

        public void names(List<String> out) {
            out.add(name);
        }
    }

    static final class Const extends Expr {
        final Object value;

        Const(Object value) {
            this.value = value;
        }

        public Object eval(Function<String, Object> vars) {
            return value;
        }

        public String type(Function<String, String> names) {
            return value == null ? "String" : value.getClass().getSimpleName();
        }
    }

    static final class Binary extends Expr {
        final String op;
        final Expr a;
        final Expr b;

        Binary(String op, Expr a, Expr b) {
            this.op = op;
            this.a = a;
            this.b = b;
        }

        public void names(List<String> out) {
            a.names(out);
            b.names(out);
        }

        public Object eval(Function<String, Object> vars) {
            if ("and".equals(op)) {
                return truth(a.eval(vars)) && truth(b.eval(vars));
            }
            if ("or".equals(op)) {
                return truth(a.eval(vars)) || truth(b.eval(vars));
            }
            Object x = a.eval(vars);
            Object y = b.eval(vars);
            switch (op) {
                case "+":
                    if (x instanceof String || y instanceof String) {
                        return x == null || y == null ? null : Values.toText(x) + Values.toText(y);
                    }
                    return arith(x, y, op);
                case "-":
                case "*":
                case "/":
                    return arith(x, y, op);
                case "like":
                    return Values.like(x, y);
                default:
                    if (Values.idOf(x) == null || Values.idOf(y) == null) {
                        return false;
                    }
                    int c = Values.compare(x, y);
                    switch (op) {
                        case "=": return c == 0;
                        case "!=": return c != 0;
                        case "<": return c < 0;
                        case "<=": return c <= 0;
                        case ">": return c > 0;
                        default: return c >= 0;
                    }
            }
        }

        private static Object arith(Object x, Object y, String op) {
            BigDecimal p = Values.toDecimal(x);
            BigDecimal q = Values.toDecimal(y);
            if (p == null || q == null) {
                return null;
            }
            BigDecimal r;
            switch (op) {
                case "+": r = p.add(q); break;
                case "-": r = p.subtract(q); break;
                case "*": r = p.multiply(q); break;
                default: r = p.divide(q, 10, BigDecimal.ROUND_HALF_UP).stripTrailingZeros();
            }
            if (x instanceof BigDecimal || y instanceof BigDecimal || "/".equals(op)) {
                return r;
            }
            return x instanceof Long || y instanceof Long ? (Object) r.longValue() : (Object) r.intValue();
        }

        public String type(Function<String, String> names) {
            switch (op) {
                case "+":
                case "-":
                case "*":
                case "/":
                    String s = a.type(names);
                    String t = b.type(names);
                    if ("+".equals(op) && ("String".equals(s) || "String".equals(t))) {
                        return "String";
                    }
                    if ("/".equals(op) || "BigDecimal".equals(s) || "BigDecimal".equals(t)) {
                        return "BigDecimal";
                    }
                    return "Long".equals(s) || "Long".equals(t) ? "Long" : "Integer";
                default:
                    return "Boolean";
            }
        }
    }

    static final class Not extends Expr {
        final Expr a;

        Not(Expr a) {
            this.a = a;
        }

        public Object eval(Function<String, Object> vars) {
            return !truth(a.eval(vars));
        }

        public String type(Function<String, String> names) {
            return "Boolean";
        }

        public void names(List<String> out) {
            a.names(out);
        }
    }

    static final class IsNull extends Expr {
        final Expr a;
        final boolean not;

        IsNull(Expr a, boolean not) {
            this.a = a;
            this.not = not;
        }

        public Object eval(Function<String, Object> vars) {
            return (Values.idOf(a.eval(vars)) == null) != not;
        }

        public String type(Function<String, String> names) {
            return "Boolean";
        }

        public void names(List<String> out) {
            a.names(out);
        }
    }

    static final class In extends Expr {
        final Expr a;
        final List<Expr> list;
        final boolean not;

        In(Expr a, List<Expr> list, boolean not) {
            this.a = a;
            this.list = list;
            this.not = not;
        }

        public Object eval(Function<String, Object> vars) {
            Object x = a.eval(vars);
            if (Values.idOf(x) == null) {
                return false;
            }
            for (Expr e : list) {
                if (Values.equal(x, e.eval(vars))) {
                    return !not;
                }
            }
            return not;
        }

        public String type(Function<String, String> names) {
            return "Boolean";
        }

        public void names(List<String> out) {
            a.names(out);
        }
    }

    static final class Case extends Expr {
        final List<Expr[]> whens;
        final Expr otherwise;

        Case(List<Expr[]> whens, Expr otherwise) {
            this.whens = whens;
            this.otherwise = otherwise;
        }

        public Object eval(Function<String, Object> vars) {
            for (Expr[] w : whens) {
                if (truth(w[0].eval(vars))) {
                    return w[1].eval(vars);
                }
            }
            return otherwise == null ? null : otherwise.eval(vars);
        }

        public String type(Function<String, String> names) {
            return whens.get(0)[1].type(names);
        }

        public void names(List<String> out) {
            for (Expr[] w : whens) {
                w[0].names(out);
                w[1].names(out);
            }
            if (otherwise != null) {
                otherwise.names(out);
            }
        }
    }

    static final class Call extends Expr {
        final String fn;
        final List<Expr> args;
        final String castTo;

        Call(String fn, List<Expr> args, String castTo) {
            this.fn = fn;
            this.args = args;
            this.castTo = castTo;
        }

        public void names(List<String> out) {
            for (Expr e : args) {
                e.names(out);
            }
        }

        public Object eval(Function<String, Object> vars) {
            Object x = args.isEmpty() ? null : args.get(0).eval(vars);
            switch (fn) {
                case "year":
                case "month":
                case "day": {
                    java.util.Date d = Values.toDate(x);
                    if (d == null) {
                        return null;
                    }
                    Calendar c = Calendar.getInstance();
                    c.setTime(d);
                    return "year".equals(fn) ? c.get(Calendar.YEAR)
                            : "month".equals(fn) ? c.get(Calendar.MONTH) + 1 : c.get(Calendar.DAY_OF_MONTH);
                }
                case "concat": {
                    StringBuilder sb = new StringBuilder();
                    for (Expr e : args) {
                        Object v = e.eval(vars);
                        sb.append(v == null ? "" : Values.toText(v));
                    }
                    return sb.toString();
                }
                case "len":
                    return x == null ? null : Values.toText(x).length();
                case "cast":
                    return cast(x, castTo);
                default:
                    throw new IllegalArgumentException("unknown function " + fn);
            }
        }

        public String type(Function<String, String> names) {
            switch (fn) {
                case "concat":
                    return "String";
                case "cast":
                    return castTo;
                default:
                    return "Integer";
            }
        }
    }

    /** Converts a value to a DataType name. */
    public static Object cast(Object x, String type) {
        if (x == null) {
            return null;
        }
        switch (type) {
            case "String": return Values.toText(x);
            case "Integer": return Values.toDecimal(x).intValue();
            case "Long": return Values.toDecimal(x).longValue();
            case "BigDecimal": return Values.toDecimal(x);
            case "Boolean": return Values.toBool(x);
            case "Date": return Values.toDate(x);
            case "Timestamp": {
                java.util.Date d = Values.toDate(x);
                return d == null ? null : new java.sql.Timestamp(d.getTime());
            }
            default: return x;
        }
    }

    /** Normalises a type name written in text (string, int, decimal...) to a DataType name. */
    public static String typeName(String t) {
        switch (t.toLowerCase()) {
            case "string": case "varchar": case "text": return "String";
            case "int": case "integer": return "Integer";
            case "long": case "bigint": return "Long";
            case "decimal": case "bigdecimal": case "double": return "BigDecimal";
            case "boolean": case "bool": return "Boolean";
            case "date": return "Date";
            case "timestamp": case "datetime": return "Timestamp";
            default: throw new IllegalArgumentException("unknown type " + t);
        }
    }

    // ---------------------------------------------------------------- parser

    static final class Parser {
        private final String s;
        private int i;

        Parser(String s) {
            this.s = s;
        }

        int pos() {
            skip();
            return i;
        }

        String text(int a, int b) {
            return s.substring(a, b);
        }

        private void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        private IllegalArgumentException error(String what) {
            return new IllegalArgumentException(what + " at " + i + " in: " + s);
        }

        void expectEnd() {
            skip();
            if (i < s.length()) {
                throw error("unexpected '" + s.substring(i) + "'");
            }
        }

        private boolean identStart(char c) {
            return Character.isLetter(c) || c == '_';
        }

        /** the next word, lower case, without consuming it */
        private String peekWord() {
            skip();
            int j = i;
            if (j >= s.length() || !identStart(s.charAt(j))) {
                return null;
            }
            while (j < s.length() && (Character.isLetterOrDigit(s.charAt(j)) || s.charAt(j) == '_' || s.charAt(j) == '.')) {
                j++;
            }
            return s.substring(i, j).toLowerCase();
        }

        boolean accept(String word) {
            String w = peekWord();
            if (word.equals(w)) {
                i += w.length();
                return true;
            }
            return false;
        }

        private static final java.util.Set<String> KEYWORDS = new java.util.HashSet<>(java.util.Arrays.asList(
                "and", "or", "not", "is", "null", "in", "like", "case", "when", "then", "else", "end", "as"));

        boolean peekIdent() {
            String w = peekWord();
            return w != null && !KEYWORDS.contains(w);
        }

        String ident() {
            String w = peekWord();
            if (w == null || KEYWORDS.contains(w)) {
                throw error("name expected");
            }
            String raw = s.substring(i, i + w.length());
            i += w.length();
            return raw;
        }

        boolean acceptSym(String sym) {
            skip();
            if (s.startsWith(sym, i)) {
                i += sym.length();
                return true;
            }
            return false;
        }

        private void expectSym(String sym) {
            if (!acceptSym(sym)) {
                throw error("'" + sym + "' expected");
            }
        }

        Expr expr() {
            Expr e = and();
            while (accept("or")) {
                e = new Binary("or", e, and());
            }
            return e;
        }

        private Expr and() {
            Expr e = not();
            while (accept("and")) {
                e = new Binary("and", e, not());
            }
            return e;
        }

        private Expr not() {
            if (accept("not")) {
                return new Not(not());
            }
            return cmp();
        }

        private Expr cmp() {
            Expr e = add();
            if (accept("is")) {
                boolean not = accept("not");
                if (!accept("null")) {
                    throw error("null expected");
                }
                acceptSym("''");
                return new IsNull(e, not);
            }
            int save = i;
            boolean not = accept("not");
            if (accept("in")) {
                expectSym("(");
                List<Expr> list = new ArrayList<>();
                if (!acceptSym(")")) {
                    do {
                        list.add(add());
                    } while (acceptSym(","));
                    expectSym(")");
                }
                return new In(e, list, not);
            }
            if (accept("like")) {
                Expr like = new Binary("like", e, add());
                return not ? new Not(like) : like;
            }
            if (not) {
                i = save;
                return e;
            }
            for (String op : new String[]{"<>", "!=", "<=", ">=", "=", "<", ">"}) {
                if (acceptSym(op)) {
                    return new Binary("<>".equals(op) ? "!=" : op, e, add());
                }
            }
            return e;
        }

        private Expr add() {
            Expr e = mul();
            while (true) {
                if (acceptSym("+")) {
                    e = new Binary("+", e, mul());
                } else if (acceptSym("-")) {
                    e = new Binary("-", e, mul());
                } else {
                    return e;
                }
            }
        }

        private Expr mul() {
            Expr e = unary();
            while (true) {
                if (acceptSym("*")) {
                    e = new Binary("*", e, unary());
                } else if (acceptSym("/")) {
                    e = new Binary("/", e, unary());
                } else {
                    return e;
                }
            }
        }

        private Expr unary() {
            if (acceptSym("-")) {
                return new Binary("-", new Const(0), unary());
            }
            return primary();
        }

        private Expr primary() {
            skip();
            if (i >= s.length()) {
                throw error("value expected");
            }
            char c = s.charAt(i);
            if (c == '(') {
                i++;
                Expr e = expr();
                expectSym(")");
                return e;
            }
            if (c == '\'') {
                StringBuilder sb = new StringBuilder();
                i++;
                while (true) {
                    if (i >= s.length()) {
                        throw error("unclosed text");
                    }
                    char d = s.charAt(i++);
                    if (d == '\'') {
                        if (i < s.length() && s.charAt(i) == '\'') {
                            sb.append('\'');
                            i++;
                        } else {
                            break;
                        }
                    } else {
                        sb.append(d);
                    }
                }
                return new Const(sb.toString());
            }
            if (Character.isDigit(c)) {
                int j = i;
                while (j < s.length() && (Character.isDigit(s.charAt(j)) || s.charAt(j) == '.')) {
                    j++;
                }
                String n = s.substring(i, j);
                i = j;
                if (n.contains(".")) {
                    return new Const(new BigDecimal(n));
                }
                long v = Long.parseLong(n);
                return new Const(v <= Integer.MAX_VALUE ? (Object) (int) v : (Object) v);
            }
            String w = peekWord();
            if (w == null) {
                throw error("value expected");
            }
            if (accept("null")) {
                return new Const(null);
            }
            if (accept("true")) {
                return new Const(Boolean.TRUE);
            }
            if (accept("false")) {
                return new Const(Boolean.FALSE);
            }
            if (accept("case")) {
                List<Expr[]> whens = new ArrayList<>();
                while (accept("when")) {
                    Expr cond = expr();
                    if (!accept("then")) {
                        throw error("then expected");
                    }
                    whens.add(new Expr[]{cond, expr()});
                }
                Expr otherwise = accept("else") ? expr() : null;
                if (!accept("end") || whens.isEmpty()) {
                    throw error("bad case");
                }
                return new Case(whens, otherwise);
            }
            String name = ident();
            if (acceptSym("(")) {
                String fn = name.toLowerCase();
                List<Expr> args = new ArrayList<>();
                String castTo = null;
                if (!acceptSym(")")) {
                    do {
                        args.add(expr());
                        if ("cast".equals(fn) && accept("as")) {
                            castTo = typeName(ident());
                        }
                    } while (acceptSym(","));
                    expectSym(")");
                }
                if ("cast".equals(fn) && castTo == null) {
                    throw error("cast needs a type");
                }
                return new Call(fn, args, castTo);
            }
            return new Name(name);
        }
    }
}
