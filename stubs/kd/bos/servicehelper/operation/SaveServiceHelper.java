// Stand-in for the host platform's kd.bos.servicehelper.operation.SaveServiceHelper.
package kd.bos.servicehelper.operation;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;

/** Stores objects; new ones get ids. Null elements are skipped. */
public class SaveServiceHelper {

    public static void update(DynamicObject[] objects) {
        for (DynamicObject o : objects) {
            if (o != null) {
                Store.get().save(o);
            }
        }
    }

    public static void update(DynamicObject object) {
        update(new DynamicObject[]{object});
    }

    public static DynamicObject[] save(DynamicObject[] objects) {
        update(objects);
        return objects;
    }
}
