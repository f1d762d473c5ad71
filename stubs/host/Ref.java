// Stand-in for the host platform: a reference held by id until it is read.
package host;

/** The id of a referenced row; DynamicObject resolves it against the store when it is read. */
public final class Ref {
    public final String entity;
    public final Object id;

    public Ref(String entity, Object id) {
        this.entity = entity;
        this.id = id;
    }

    @Override
    public String toString() {
        return String.valueOf(id);
    }
}
