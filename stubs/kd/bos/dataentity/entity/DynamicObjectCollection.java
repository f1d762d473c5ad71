// Stand-in for the host platform's kd.bos.dataentity.entity.DynamicObjectCollection.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

/** The rows of an entry, of a multi-reference, or of a query result. */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {
}
