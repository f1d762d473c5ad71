// Stand-in for the host platform: one field of an entity in the metadata the stand-in loads.
package host;

/** A field: text, int, long, decimal, bool, date, a reference, a multi-reference or an entry. */
public final class FieldMeta {
    public final String name;
    /** text, int, long, decimal, bool, date, ref, mref, entry, any */
    public final String kind;
    /** referenced entity for ref and mref */
    public final String target;
    /** row type for entry and mref */
    public EntityMeta rows;

    public FieldMeta(String name, String kind, String target) {
        this.name = name;
        this.kind = kind;
        this.target = target;
    }

    public boolean isCollection() {
        return "entry".equals(kind) || "mref".equals(kind);
    }

    /** The value a field holds when nothing was given for it. */
    public Object defaultValue() {
        switch (kind) {
            case "text": return "";
            case "int": return 0;
            case "long": return 0L;
            case "decimal": return java.math.BigDecimal.ZERO;
            case "bool": return Boolean.FALSE;
            default: return null;
        }
    }
}
