// Stand-in for the host platform: its query engine over the in-memory store.
package host;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

/**
 * Reads an entity's stored rows: a path into an entry (or a multi-reference) gives one row per
 * entry row, and filters on it are checked per such row. A bare reference gives its id (0 when
 * empty); a path through an empty reference gives null.
 */
public final class Query {
    private Query() {
    }

    /** A stored row with the entry rows it is read with. */
    public static final class Ctx {
        final DynamicObject head;
        final Map<String, DynamicObject> entryRows = new LinkedHashMap<>();

        Ctx(DynamicObject head) {
            this.head = head;
        }

        public DynamicObject head() {
            return head;
        }
    }

    /** The rows of an entity with the entries that the paths name, filtered. */
    public static List<Ctx> rows(String entity, Collection<String> paths, QFilter[] filters) {
        EntityMeta e = Meta.get().require(entity);
        List<String> all = new ArrayList<>(paths);
        if (filters != null) {
            for (QFilter f : filters) {
                filterPaths(f, all);
            }
        }
        Set<String> entries = new LinkedHashSet<>();
        for (String p : all) {
            String en = entryOf(e, p);
            if (en != null) {
                entries.add(en);
            }
        }
        List<Ctx> out = new ArrayList<>();
        for (DynamicObject row : Store.get().rows(e.name)) {
            List<Ctx> ctxs = new ArrayList<>();
            ctxs.add(new Ctx(row));
            for (String en : entries) {
                List<Ctx> next = new ArrayList<>();
                DynamicObjectCollection rows = (DynamicObjectCollection) row.raw(en);
                for (Ctx c : ctxs) {
                    if (rows.isEmpty()) {
                        Ctx n = new Ctx(row);
                        n.entryRows.putAll(c.entryRows);
                        n.entryRows.put(en, null);
                        next.add(n);
                    }
                    for (DynamicObject r : rows) {
                        Ctx n = new Ctx(row);
                        n.entryRows.putAll(c.entryRows);
                        n.entryRows.put(en, r);
                        next.add(n);
                    }
                }
                ctxs = next;
            }
            for (Ctx c : ctxs) {
                if (test(e, c, filters)) {
                    out.add(c);
                }
            }
        }
        return out;
    }

    private static void filterPaths(QFilter f, List<String> out) {
        if (f == null) {
            return;
        }
        if (f.getExpression() != null) {
            Expr.parse(f.getExpression()).names(out);
        } else if (!isConstant(f.getProperty())) {
            out.add(f.getProperty());
        }
        for (Object[] n : f.getNests()) {
            filterPaths((QFilter) n[1], out);
        }
    }

    private static boolean isConstant(String p) {
        return p != null && p.matches("-?\\d+(\\.\\d+)?");
    }

    /** The entry (or multi-reference) that a path goes through, or null. */
    private static String entryOf(EntityMeta e, String path) {
        if (isConstant(path)) {
            return null;
        }
        String first = path.split("\\.")[0];
        FieldMeta f = e.field(first);
        if (f != null) {
            return f.isCollection() ? f.name : null;
        }
        FieldMeta inEntry = entryField(e, first);
        if (inEntry == null) {
            throw new IllegalArgumentException("entity " + e.name + " has no field " + first);
        }
        return inEntry.name;
    }

    /** The entry holding a field of that name, for paths that leave the entry name out. */
    private static FieldMeta entryField(EntityMeta e, String name) {
        for (FieldMeta f : e.fields()) {
            if ("entry".equals(f.kind) && f.rows.field(name) != null) {
                return f;
            }
        }
        return null;
    }

    /** The value of a path on a row, as the host's SQL gives it. */
    public static Object value(EntityMeta e, Ctx c, String path) {
        if (isConstant(path)) {
            return new java.math.BigDecimal(path);
        }
        String[] segs = path.split("\\.");
        FieldMeta f = e.field(segs[0]);
        DynamicObject cur = c.head;
        EntityMeta type = e;
        int i = 0;
        if (f == null || f.isCollection()) {
            FieldMeta entry = f != null ? f : entryField(e, segs[0]);
            if (entry == null) {
                throw new IllegalArgumentException("entity " + e.name + " has no field " + segs[0]);
            }
            cur = c.entryRows.get(entry.name);
            type = entry.rows;
            i = f != null ? 1 : 0;
            if (i == segs.length) {
                return cur == null ? null : cur.raw("id");
            }
        }
        return walk(type, cur, segs, i);
    }

    /** Walks a path from a stored row through references. */
    public static Object walk(EntityMeta type, DynamicObject cur, String[] segs, int i) {
        for (; i < segs.length; i++) {
            if (cur == null) {
                return null;
            }
            FieldMeta f = type.field(segs[i]);
            if (f == null) {
                throw new IllegalArgumentException("entity " + type.name + " has no field " + segs[i]);
            }
            Object v = cur.raw(f.name);
            if (i == segs.length - 1) {
                if ("ref".equals(f.kind)) {
                    Object id = Values.idOf(v);
                    return id == null ? ("text".equals(Meta.get().require(f.target).pk().kind) ? "" : (Object) 0L) : id;
                }
                return f.isCollection() ? null : v;
            }
            if (!"ref".equals(f.kind)) {
                return null;
            }
            Object id = Values.idOf(v);
            cur = id == null ? null : Store.get().stored(f.target, id);
            type = Meta.get().require(f.target);
        }
        return cur == null ? null : cur.raw("id");
    }

    public static boolean test(EntityMeta e, Ctx c, QFilter[] filters) {
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null && !test(e, c, f)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean test(EntityMeta e, Ctx c, QFilter f) {
        boolean r = own(e, c, f);
        for (Object[] n : f.getNests()) {
            boolean o = test(e, c, (QFilter) n[1]);
            r = "and".equals(n[0]) ? r && o : r || o;
        }
        return r;
    }

    private static boolean own(EntityMeta e, Ctx c, QFilter f) {
        if (f.getExpression() != null) {
            return Expr.truth(Expr.parse(f.getExpression()).eval(p -> value(e, c, p)));
        }
        return matches(value(e, c, f.getProperty()), f.getCP(), f.getValue());
    }

    /** One comparison as the host's SQL makes it; a null left side matches only null tests. */
    public static boolean matches(Object left, String cp, Object right) {
        String op = cp.trim().toLowerCase();
        left = Values.idOf(left);
        right = right instanceof DynamicObject ? Values.idOf(right) : right;
        switch (op) {
            case "is null":
                return left == null;
            case "is not null":
                return left != null;
            case "=":
                return right == null ? left == null : Values.equal(left, right);
            case "!=":
            case "<>":
                return right == null ? left != null : left != null && !Values.equal(left, right);
            case "in":
            case "not in": {
                if (left == null) {
                    return false;
                }
                boolean found = false;
                for (Object v : Values.elements(right)) {
                    if (Values.equal(left, v)) {
                        found = true;
                        break;
                    }
                }
                return found == "in".equals(op);
            }
            case "like":
                return Values.like(left, right);
            case "not like":
                return left != null && !Values.like(left, right);
            case "<":
            case "<=":
            case ">":
            case ">=": {
                if (left == null || right == null) {
                    return false;
                }
                int r = Values.compare(left, right);
                return "<".equals(op) ? r < 0 : "<=".equals(op) ? r <= 0 : ">".equals(op) ? r > 0 : r >= 0;
            }
            default:
                throw new IllegalArgumentException("unknown comparison " + cp);
        }
    }

    // ------------------------------------------------------------------ selects

    /** Query rows: each select item evaluated on each matching row; a sorted, cut list. */
    public static final class Result {
        public final List<String> names = new ArrayList<>();
        public final List<String> types = new ArrayList<>();
        public final List<Object[]> rows = new ArrayList<>();
    }

    public static Result select(String entity, String selectFields, QFilter[] filters, String orderBys, int top) {
        EntityMeta e = Meta.get().require(entity);
        List<Expr.Item> items = Expr.parseList(selectFields);
        List<String> paths = new ArrayList<>();
        for (Expr.Item it : items) {
            it.expr.names(paths);
        }
        List<String[]> orders = new ArrayList<>();
        if (orderBys != null && !orderBys.trim().isEmpty()) {
            for (String o : orderBys.split(",")) {
                String[] parts = o.trim().split("\\s+");
                orders.add(new String[]{parts[0], parts.length > 1 ? parts[1].toLowerCase() : "asc"});
                paths.add(parts[0]);
            }
        }
        List<Ctx> ctxs = rows(entity, paths, filters);
        // Without an order-by, rows come out in the order they were stored, entry rows in their
        // own order. A SQL database promises no order when no ORDER BY is given, so a result order
        // that is fixed here can differ on the host.
        if (!orders.isEmpty()) {
            Collections.sort(ctxs, new Comparator<Ctx>() {
                public int compare(Ctx a, Ctx b) {
                    for (String[] o : orders) {
                        int r = compareNullsFirst(value(e, a, o[0]), value(e, b, o[0]));
                        if (r != 0) {
                            return "desc".equals(o[1]) ? -r : r;
                        }
                    }
                    return 0;
                }
            });
        }
        Result res = new Result();
        for (Expr.Item it : items) {
            res.names.add(it.name);
            res.types.add(it.expr.type(p -> pathType(e, p)));
        }
        for (Ctx c : ctxs) {
            if (top > 0 && res.rows.size() >= top) {
                break;
            }
            Object[] row = new Object[items.size()];
            for (int i = 0; i < items.size(); i++) {
                row[i] = Expr.cast(items.get(i).expr.eval(p -> value(e, c, p)), res.types.get(i));
            }
            res.rows.add(row);
        }
        return res;
    }

    /**
     * Nulls and empty references sort before every value. Because "desc" negates the result, they
     * sort after every value in descending order. SQL databases do not agree on where nulls go in
     * a sort: some put them first and some last when ascending, so the host's order for rows with
     * nulls may differ from this.
     */
    public static int compareNullsFirst(Object a, Object b) {
        if (Values.idOf(a) == null || Values.idOf(b) == null) {
            return Values.idOf(a) == null ? (Values.idOf(b) == null ? 0 : -1) : 1;
        }
        return Values.compare(a, b);
    }

    /** The DataType name of what a path gives. */
    public static String pathType(EntityMeta e, String path) {
        if (isConstant(path)) {
            return "BigDecimal";
        }
        String[] segs = path.split("\\.");
        EntityMeta type = e;
        FieldMeta f = e.field(segs[0]);
        int i = 0;
        if (f == null || f.isCollection()) {
            FieldMeta entry = f != null ? f : entryField(e, segs[0]);
            if (entry == null) {
                return "String";
            }
            type = entry.rows;
            i = f != null ? 1 : 0;
            if (i == segs.length) {
                return "Long";
            }
        }
        for (; i < segs.length; i++) {
            f = type.field(segs[i]);
            if (f == null) {
                return "String";
            }
            if (i < segs.length - 1) {
                if (!"ref".equals(f.kind)) {
                    return "String";
                }
                type = Meta.get().require(f.target);
            }
        }
        return typeOf(f);
    }

    public static String typeOf(FieldMeta f) {
        switch (f.kind) {
            case "int": return "Integer";
            case "long": return "Long";
            case "decimal": return "BigDecimal";
            case "bool": return "Boolean";
            case "date": return "Timestamp";
            case "ref": return "text".equals(Meta.get().require(f.target).pk().kind) ? "String" : "Long";
            default: return "String";
        }
    }

    /** The rows of a query result as flat DynamicObjects named by the select list. */
    public static DynamicObjectCollection toObjects(Result r) {
        EntityMeta t = new EntityMeta("query", true);
        DynamicObjectCollection out = new DynamicObjectCollection();
        for (Object[] row : r.rows) {
            DynamicObject o = new DynamicObject(t);
            for (int i = 0; i < row.length; i++) {
                o.set(r.names.get(i), row[i]);
            }
            o.getDataEntityState().setFromDatabase(true);
            out.add(o);
        }
        return out;
    }
}
