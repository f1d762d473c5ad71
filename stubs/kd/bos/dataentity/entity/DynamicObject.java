// Stand-in for the host platform's kd.bos.dataentity.entity.DynamicObject.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import host.EntityMeta;
import host.FieldMeta;
import host.Ref;
import host.Store;
import host.Values;

/**
 * A row of an entity: typed fields, references as objects of their entity (read from the store
 * when first asked for), entries as collections. Getters accept dotted paths (org.name).
 */
public class DynamicObject {
    private final EntityMeta type;
    private final Map<String, Object> values = new HashMap<>();
    /** column names of a query row, in select order */
    private final Map<String, String> columns = new LinkedHashMap<>();
    private final DataEntityState state = new DataEntityState();

    public DynamicObject(EntityMeta type) {
        this.type = type;
        if (!type.flat) {
            for (FieldMeta f : type.fields()) {
                values.put(f.name.toLowerCase(), f.isCollection() ? Values.convert(f, null) : f.defaultValue());
            }
        }
    }

    public EntityMeta getDynamicObjectType() {
        return type;
    }

    public DataEntityState getDataEntityState() {
        return state;
    }

    public Object getPkValue() {
        return get("id");
    }

    /** The column names of a query row; the field names of an entity row. */
    public Iterable<String> names() {
        if (type.flat) {
            return columns.values();
        }
        java.util.List<String> names = new java.util.ArrayList<>();
        for (FieldMeta f : type.fields()) {
            names.add(f.name);
        }
        return names;
    }

    public boolean containsProperty(String name) {
        return type.flat ? columns.containsKey(name.toLowerCase()) : type.field(name) != null;
    }

    /** The stored value of one field, references unresolved. */
    public Object raw(String name) {
        return values.get(name.toLowerCase());
    }

    public Object get(String name) {
        String key = name.toLowerCase();
        if (type.flat ? columns.containsKey(key) : type.field(name) != null) {
            Object v = values.get(key);
            if (v instanceof Ref) {
                Ref r = (Ref) v;
                v = Store.get().find(r.entity, r.id);
                values.put(key, v);
            }
            return v;
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            Object head = get(name.substring(0, dot));
            if (head instanceof DynamicObject) {
                return ((DynamicObject) head).get(name.substring(dot + 1));
            }
            return null;
        }
        if (type.flat) {
            return null;
        }
        throw new IllegalArgumentException("entity " + type.name + " has no field " + name);
    }

    public void set(String name, Object value) {
        if (type.flat) {
            columns.put(name.toLowerCase(), name);
            values.put(name.toLowerCase(), value);
            return;
        }
        FieldMeta f = type.field(name);
        if (f == null) {
            int dot = name.indexOf('.');
            Object head = dot > 0 ? get(name.substring(0, dot)) : null;
            if (head instanceof DynamicObject) {
                ((DynamicObject) head).set(name.substring(dot + 1), value);
                return;
            }
            throw new IllegalArgumentException("entity " + type.name + " has no field " + name);
        }
        values.put(f.name.toLowerCase(), Values.convert(f, value));
    }

    public String getString(String name) {
        return Values.toText(get(name));
    }

    public int getInt(String name) {
        BigDecimal d = Values.toDecimal(get(name));
        return d == null ? 0 : d.intValue();
    }

    public long getLong(String name) {
        BigDecimal d = Values.toDecimal(get(name));
        return d == null ? 0L : d.longValue();
    }

    public BigDecimal getBigDecimal(String name) {
        return Values.toDecimal(get(name));
    }

    public boolean getBoolean(String name) {
        Boolean b = Values.toBool(get(name));
        return b != null && b;
    }

    public Date getDate(String name) {
        return Values.toDate(get(name));
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(type.name).append('{');
        boolean first = true;
        for (String n : names()) {
            Object v = values.get(n.toLowerCase());
            if (!first) {
                sb.append(", ");
            }
            first = false;
            sb.append(n).append('=');
            if (v instanceof DynamicObject) {
                sb.append(((DynamicObject) v).getPkValue());
            } else if (v instanceof DynamicObjectCollection) {
                sb.append(v);
            } else {
                sb.append(Values.toText(v));
            }
        }
        return sb.append('}').toString();
    }
}
