// Stand-in for the host platform: the value conversions and comparisons of the host's data layer.
package host;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/** Converts values to field types and compares them the way the host's SQL does. */
public final class Values {
    private Values() {
    }

    private static final String[] DATE_FORMATS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyyMMdd"};

    public static Date parseDate(String s) {
        if (s == null) {
            return null;
        }
        String t = s.trim().replace('T', ' ');
        if (t.isEmpty()) {
            return null;
        }
        for (String f : DATE_FORMATS) {
            if (t.length() != f.length() && !(f.length() == 19 && t.length() > 19)) {
                continue;
            }
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(f);
                sdf.setLenient(false);
                return sdf.parse(t.length() > 19 ? t.substring(0, 19) : t);
            } catch (ParseException e) {
                // try the next format
            }
        }
        return null;
    }

    public static String format(Date d) {
        return d == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
    }

    /** A reference, a Ref or a row compares by its id. */
    public static Object idOf(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Ref) {
            return ((Ref) v).id;
        }
        return v;
    }

    public static BigDecimal toDecimal(Object v) {
        v = idOf(v);
        if (v == null) {
            return null;
        }
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        if (v instanceof Boolean) {
            return ((Boolean) v) ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        String s = v.toString().trim();
        return s.isEmpty() ? null : new BigDecimal(s);
    }

    public static boolean isNumeric(Object v) {
        if (v instanceof Number) {
            return true;
        }
        if (!(v instanceof String)) {
            return false;
        }
        try {
            new BigDecimal(((String) v).trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static Boolean toBool(Object v) {
        if (v == null) {
            return null;
        }
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).intValue() != 0;
        }
        String s = v.toString().trim();
        return "1".equals(s) || "true".equalsIgnoreCase(s);
    }

    public static Date toDate(Object v) {
        if (v == null || v instanceof Date) {
            return (Date) v;
        }
        if (v instanceof Number) {
            return new Date(((Number) v).longValue());
        }
        return parseDate(v.toString());
    }

    public static String toText(Object v) {
        if (v == null) {
            return null;
        }
        if (v instanceof Date) {
            return format((Date) v);
        }
        if (v instanceof BigDecimal) {
            return ((BigDecimal) v).toPlainString();
        }
        return String.valueOf(idOf(v));
    }

    /**
     * Compares two values as the host's SQL does: a reference by its id, a date against date text,
     * a number against numeric text by value. Throws when one side is null.
     */
    public static int compare(Object a, Object b) {
        a = idOf(a);
        b = idOf(b);
        if (a == null || b == null) {
            throw new IllegalArgumentException("null is not comparable");
        }
        if (a instanceof Date || b instanceof Date) {
            Date da = toDate(a);
            Date db = toDate(b);
            if (da != null && db != null) {
                return da.compareTo(db);
            }
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return Boolean.compare(toBool(a), toBool(b));
        }
        if ((a instanceof Number || b instanceof Number) && isNumeric(a) && isNumeric(b)) {
            return toDecimal(a).compareTo(toDecimal(b));
        }
        return toText(a).compareTo(toText(b));
    }

    public static boolean equal(Object a, Object b) {
        if (idOf(a) == null || idOf(b) == null) {
            return false;
        }
        return compare(a, b) == 0;
    }

    /** SQL like: % any run, _ one character. */
    public static boolean like(Object v, Object pattern) {
        if (v == null || pattern == null) {
            return false;
        }
        StringBuilder re = new StringBuilder();
        for (char c : toText(pattern).toCharArray()) {
            if (c == '%') {
                re.append(".*");
            } else if (c == '_') {
                re.append('.');
            } else {
                re.append(java.util.regex.Pattern.quote(String.valueOf(c)));
            }
        }
        return toText(v).matches("(?s)" + re);
    }

    /** The elements of an array, a collection or a single value. */
    public static List<Object> elements(Object v) {
        List<Object> out = new ArrayList<>();
        if (v == null) {
            return out;
        }
        if (v instanceof Object[]) {
            out.addAll(Arrays.asList((Object[]) v));
        } else if (v instanceof Collection) {
            out.addAll((Collection<?>) v);
        } else if (v.getClass().isArray()) {
            int n = java.lang.reflect.Array.getLength(v);
            for (int i = 0; i < n; i++) {
                out.add(java.lang.reflect.Array.get(v, i));
            }
        } else {
            out.add(v);
        }
        return out;
    }

    /** Converts a value to the type of a field; an id (or ids) becomes a reference. */
    public static Object convert(FieldMeta f, Object v) {
        if (f == null) {
            return v;
        }
        switch (f.kind) {
            case "text":
                return v == null ? "" : (v instanceof String ? v : toText(v));
            case "int":
                return v == null || "".equals(v) ? 0 : toDecimal(v).intValue();
            case "long":
                return v == null || "".equals(v) ? 0L : toDecimal(v).longValue();
            case "decimal":
                return v == null || "".equals(v) ? BigDecimal.ZERO : toDecimal(v);
            case "bool":
                return v == null ? Boolean.FALSE : toBool(v);
            case "date":
                return toDate(v);
            case "ref":
                return toRef(f.target, v);
            case "mref":
                if (v instanceof DynamicObjectCollection && isRows((DynamicObjectCollection) v, f)) {
                    return v;
                }
                DynamicObjectCollection rows = new DynamicObjectCollection();
                for (Object e : elements(v)) {
                    Object r = toRef(f.target, e);
                    if (r != null) {
                        DynamicObject row = new DynamicObject(f.rows);
                        row.set("fbasedataid", r);
                        rows.add(row);
                    }
                }
                return rows;
            case "entry":
                return v == null ? new DynamicObjectCollection() : v;
            default:
                return v;
        }
    }

    private static boolean isRows(DynamicObjectCollection c, FieldMeta f) {
        return c.isEmpty() || c.get(0).getDynamicObjectType() == f.rows;
    }

    private static Object toRef(String target, Object v) {
        if (v == null || v instanceof DynamicObject || v instanceof Ref) {
            return v;
        }
        if (v instanceof Object[] || v instanceof Collection) {
            List<Object> e = elements(v);
            return e.isEmpty() ? null : toRef(target, e.get(0));
        }
        String s = v.toString().trim();
        if (s.isEmpty() || "0".equals(s)) {
            return null;
        }
        EntityMeta t = Meta.get().entity(target);
        FieldMeta pk = t == null ? null : t.pk();
        Object id = pk != null && "text".equals(pk.kind) ? s : (Object) Long.valueOf(s);
        return new Ref(target, id);
    }
}
