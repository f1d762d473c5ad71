// Stand-in for the host platform's kd.bos.servicehelper.QueryServiceHelper.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import host.Query;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

/** Flat rows named by the select list, read from the store. */
public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return query(entityName, selectFields, filters, null, -1);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBys) {
        return query(entityName, selectFields, filters, orderBys, -1);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBys, int top) {
        return Query.toObjects(Query.select(entityName, selectFields, filters, orderBys, top));
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entityName, selectFields, filters, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return !Query.rows(entityName, new ArrayList<>(), filters).isEmpty();
    }

    /**
     * algoKey is ignored in this stub, while the platform uses it to label the data set it builds.
     */
    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBys) {
        Query.Result r = Query.select(entityName, selectFields, filters, orderBys, -1);
        List<Field> fields = new ArrayList<>();
        for (int i = 0; i < r.names.size(); i++) {
            fields.add(new Field(r.names.get(i), DataType.of(r.types.get(i))));
        }
        List<Object[]> rows = r.rows;
        return new DataSet(new RowMeta(fields), () -> rows);
    }
}
