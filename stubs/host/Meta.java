// Stand-in for the host platform: the metadata repository (host entities and the app's own).
package host;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

/**
 * Reads host/host-metadata.json (the host's own entities) and metadata.json (the app's entities
 * and forms) from the class path. An entity maps field names to a type: text, int, long, decimal,
 * bool, date, an entity name (a reference), [entity name] (a multi-reference) or an object of
 * fields (an entry). Every entity and entry row has a long id unless "id" says otherwise. An
 * entity given as a name is a second name of that entity.
 */
public final class Meta {
    private static Meta instance;
    private final Map<String, EntityMeta> entities = new HashMap<>();
    private final Map<String, JSONObject> forms = new HashMap<>();
    private final JSONObject opPlugins = new JSONObject();

    public static synchronized Meta get() {
        if (instance == null) {
            instance = new Meta();
            instance.read("host/host-metadata.json");
            instance.read("metadata.json");
        }
        return instance;
    }

    private void read(String resource) {
        try (InputStream in = Meta.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) {
                throw new IllegalStateException("metadata resource not found: " + resource);
            }
            JSONObject root = JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8), Feature.OrderedField);
            JSONObject es = root.getJSONObject("entities");
            if (es != null) {
                for (String name : es.keySet()) {
                    if (es.get(name) instanceof JSONObject) {
                        entities.put(name.toLowerCase(), entity(name, es.getJSONObject(name), null));
                    }
                }
                // "name": "other" declares a second name of the same entity (one table)
                for (String name : es.keySet()) {
                    if (es.get(name) instanceof String) {
                        entities.put(name.toLowerCase(), require(es.getString(name)));
                    }
                }
            }
            if (root.getJSONObject("opPlugins") != null) {
                opPlugins.putAll(root.getJSONObject("opPlugins"));
            }
            JSONObject fs = root.getJSONObject("forms");
            if (fs != null) {
                for (String id : fs.keySet()) {
                    forms.put(id, fs.getJSONObject(id));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + resource, e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** A row type made from field specs (a form's own fields, a report's filter fields or columns). */
    public static EntityMeta build(String name, JSONObject spec) {
        return entity(name, spec == null ? new JSONObject() : spec, null);
    }

    /** The operation plug-ins registered for an entity's operation. */
    public java.util.List<String> opPlugins(String entity, String operation) {
        JSONObject e = entity == null ? null : opPlugins.getJSONObject(entity);
        JSONArray a = e == null ? null : e.getJSONArray(operation);
        return a == null ? new java.util.ArrayList<>() : a.toJavaList(String.class);
    }

    private static EntityMeta entity(String name, JSONObject spec, EntityMeta parent) {
        EntityMeta e = new EntityMeta(name, false);
        e.parent = parent;
        e.add(new FieldMeta("id", spec.containsKey("id") ? spec.getString("id") : "long", null));
        for (String f : spec.keySet()) {
            if ("id".equals(f)) {
                continue;
            }
            Object t = spec.get(f);
            if (t instanceof JSONObject) {
                FieldMeta fm = new FieldMeta(f, "entry", null);
                fm.rows = entity(f, (JSONObject) t, e);
                e.add(fm);
            } else if (t instanceof JSONArray) {
                String target = ((JSONArray) t).getString(0);
                FieldMeta fm = new FieldMeta(f, "mref", target);
                fm.rows = new EntityMeta(f, false);
                fm.rows.parent = e;
                fm.rows.add(new FieldMeta("id", "long", null));
                fm.rows.add(new FieldMeta("fbasedataid", "ref", target));
                e.add(fm);
            } else {
                String s = String.valueOf(t);
                boolean plain = s.matches("text|int|long|decimal|bool|date|any");
                e.add(new FieldMeta(f, plain ? s : "ref", plain ? null : s));
            }
        }
        return e;
    }

    /** The entity of that name, or null. */
    public EntityMeta entity(String name) {
        return name == null ? null : entities.get(name.toLowerCase());
    }

    /** The entity of that name; an entity that neither metadata declares is an error. */
    public EntityMeta require(String name) {
        EntityMeta e = entity(name);
        if (e == null) {
            throw new IllegalArgumentException("entity not declared in metadata: " + name);
        }
        return e;
    }

    public JSONObject form(String id) {
        return id == null ? null : forms.get(id);
    }

    public Map<String, JSONObject> forms() {
        return forms;
    }
}
