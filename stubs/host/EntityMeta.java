// Stand-in for the host platform: an entity (or entry) type in the metadata the stand-in loads.
package host;

import java.util.LinkedHashMap;
import java.util.Map;

/** An entity with typed fields; entries and multi-references have row types of their own. */
public final class EntityMeta {
    public final String name;
    /** true for a row type made for query results, which takes any column name */
    public final boolean flat;
    public EntityMeta parent;
    private final Map<String, FieldMeta> fields = new LinkedHashMap<>();

    public EntityMeta(String name, boolean flat) {
        this.name = name;
        this.flat = flat;
    }

    public void add(FieldMeta f) {
        fields.put(f.name.toLowerCase(), f);
    }

    public FieldMeta field(String name) {
        return name == null ? null : fields.get(name.toLowerCase());
    }

    public Iterable<FieldMeta> fields() {
        return fields.values();
    }

    public FieldMeta pk() {
        return field("id");
    }
}
