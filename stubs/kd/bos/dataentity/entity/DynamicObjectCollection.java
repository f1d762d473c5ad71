// Stand-in for the host platform's kd.bos.dataentity.entity.DynamicObjectCollection.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import host.EntityMeta;

/** The rows of an entry, of a multi-reference, or of a query result. */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private final EntityMeta rowType;
    private final DynamicObject parent;

    public DynamicObjectCollection() {
        this(null, null);
    }

    public DynamicObjectCollection(EntityMeta rowType, DynamicObject parent) {
        this.rowType = rowType;
        this.parent = parent;
    }

    public EntityMeta getRowType() {
        return rowType;
    }

    public DynamicObject getParent() {
        return parent;
    }
}
