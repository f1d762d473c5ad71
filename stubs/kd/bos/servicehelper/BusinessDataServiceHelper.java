// Stand-in for the host platform's kd.bos.servicehelper.BusinessDataServiceHelper.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import host.Query;
import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/** Whole objects read from the store; they are copies, stored again only by SaveServiceHelper. */
public class BusinessDataServiceHelper {

    /**
     * selectProperties is ignored here and whole objects are copied, while the platform loads only
     * the listed properties.
     */
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        Set<DynamicObject> heads = new LinkedHashSet<>();
        for (Query.Ctx c : Query.rows(entityName, new ArrayList<>(), filters)) {
            heads.add(c.head());
        }
        List<DynamicObject> out = new ArrayList<>();
        for (DynamicObject h : heads) {
            out.add(Store.copy(h, true));
        }
        return out.toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        return Store.get().find(entityName, pk);
    }

    public static DynamicObject loadSingle(Object pk, String entityName, String selectProperties) {
        return loadSingle(pk, entityName);
    }

    public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
        DynamicObject[] rows = load(entityName, selectProperties, filters);
        return rows.length == 0 ? null : rows[0];
    }
}
