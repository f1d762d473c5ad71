// Stand-in for the host platform: its database, kept in memory and filled from seed files.
package host;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * The stored rows of every entity. Rows are kept with references as ids; what is read out is a
 * copy, and only save/update/delete change what is stored.
 */
public final class Store {
    private static Store instance = new Store();
    private final Map<String, LinkedHashMap<Object, DynamicObject>> tables = new LinkedHashMap<>();
    private long nextId = 1;

    public static Store get() {
        return instance;
    }

    /** Forgets every row (a new, empty database). */
    public static void reset() {
        instance = new Store();
    }

    private LinkedHashMap<Object, DynamicObject> table(String entity) {
        return tables.computeIfAbsent(Meta.get().require(entity).name, k -> new LinkedHashMap<>());
    }

    /** The primary key as the entity keeps it (a long, or text for a text key). */
    public static Object key(EntityMeta e, Object pk) {
        pk = Values.idOf(pk);
        if (pk == null) {
            return null;
        }
        if ("text".equals(e.pk().kind)) {
            return pk.toString();
        }
        String s = pk.toString().trim();
        if (s.isEmpty()) {
            return null;
        }
        try {
            return new java.math.BigDecimal(s).longValue();
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    /** The stored row itself (not a copy), or null. */
    public DynamicObject stored(String entity, Object pk) {
        EntityMeta e = Meta.get().require(entity);
        return table(entity).get(key(e, pk));
    }

    /** The stored rows themselves, in the order they were stored. */
    public List<DynamicObject> rows(String entity) {
        return new ArrayList<>(table(entity).values());
    }

    /** A copy of a stored row, or null. */
    public DynamicObject find(String entity, Object pk) {
        DynamicObject o = stored(entity, pk);
        return o == null ? null : copy(o, true);
    }

    /** A deep copy; references stay ids until read. */
    public static DynamicObject copy(DynamicObject o, boolean fromDatabase) {
        EntityMeta t = o.getDynamicObjectType();
        DynamicObject c = new DynamicObject(t);
        for (FieldMeta f : t.fields()) {
            c.set(f.name, copyValue(f, o.raw(f.name), fromDatabase));
        }
        c.getDataEntityState().setFromDatabase(fromDatabase);
        return c;
    }

    private static Object copyValue(FieldMeta f, Object v, boolean fromDatabase) {
        if (v instanceof DynamicObject && "ref".equals(f.kind)) {
            Object id = ((DynamicObject) v).getPkValue();
            return id == null ? null : new Ref(f.target, id);
        }
        if (v instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = new DynamicObjectCollection();
            for (DynamicObject r : (DynamicObjectCollection) v) {
                rows.add(copy(r, fromDatabase));
            }
            return rows;
        }
        if (v instanceof java.util.Date) {
            return new java.util.Date(((java.util.Date) v).getTime());
        }
        return v;
    }

    /**
     * Ids here are small numbers counted up from 1, and each seeded long id moves the counter past
     * itself. The host platform gives new rows ids from its own generator, so no code should
     * expect these values or their order.
     */
    public synchronized long newId() {
        return nextId++;
    }

    private void seen(Object id) {
        if (id instanceof Long && (Long) id >= nextId) {
            nextId = (Long) id + 1;
        }
    }

    /** Stores a row (new rows and entry rows get ids); the object passed becomes a stored one. */
    public void save(DynamicObject o) {
        EntityMeta t = o.getDynamicObjectType();
        if (t.flat || t.parent != null) {
            throw new IllegalArgumentException("only a whole entity row can be saved: " + t.name);
        }
        giveIds(o);
        table(t.name).put(key(t, o.getPkValue()), copy(o, true));
        markStored(o);
    }

    private void giveIds(DynamicObject o) {
        EntityMeta t = o.getDynamicObjectType();
        Object pk = o.getPkValue();
        if (pk == null || "".equals(pk) || Long.valueOf(0).equals(pk)) {
            o.set("id", newId());
        } else {
            seen(key(t, pk));
        }
        for (FieldMeta f : t.fields()) {
            if (f.isCollection()) {
                for (DynamicObject r : (DynamicObjectCollection) o.raw(f.name)) {
                    giveIds(r);
                }
            }
        }
    }

    private static void markStored(DynamicObject o) {
        o.getDataEntityState().setFromDatabase(true);
        for (FieldMeta f : o.getDynamicObjectType().fields()) {
            if (f.isCollection()) {
                for (DynamicObject r : (DynamicObjectCollection) o.raw(f.name)) {
                    markStored(r);
                }
            }
        }
    }

    public boolean delete(String entity, Object pk) {
        return table(entity).remove(key(Meta.get().require(entity), pk)) != null;
    }

    // ------------------------------------------------------------------ seeds

    /** Loads {"entity": [ {row}, ... ]} from a file. */
    public void loadSeedFile(String file) throws IOException {
        loadSeed(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
    }

    public void loadSeed(String json) {
        JSONObject root = JSON.parseObject(json, Feature.OrderedField);
        for (String entity : root.keySet()) {
            EntityMeta t = Meta.get().require(entity);
            for (Object row : root.getJSONArray(entity)) {
                save(fromJson(t, (JSONObject) row));
            }
        }
    }

    private static DynamicObject fromJson(EntityMeta t, JSONObject row) {
        DynamicObject o = new DynamicObject(t);
        for (String k : row.keySet()) {
            FieldMeta f = t.field(k);
            if (f == null) {
                throw new IllegalArgumentException("entity " + t.name + " has no field " + k);
            }
            Object v = row.get(k);
            if ("entry".equals(f.kind)) {
                DynamicObjectCollection rows = new DynamicObjectCollection();
                for (Object r : (JSONArray) v) {
                    rows.add(fromJson(f.rows, (JSONObject) r));
                }
                v = rows;
            } else if ("mref".equals(f.kind)) {
                List<Object> ids = new ArrayList<>();
                for (Object r : (JSONArray) v) {
                    ids.add(r instanceof JSONObject ? ((JSONObject) r).get("fbasedataid") : r);
                }
                v = ids;
            }
            o.set(f.name, v);
        }
        return o;
    }
}
