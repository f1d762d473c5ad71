// Stand-in for the host platform's kd.scmc.im.report.helper.ReportGeneralOpHelper.
package kd.scmc.im.report.helper;

import java.util.ArrayList;
import java.util.List;

import host.Expr;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;

/** Report helpers of the inventory app. */
public class ReportGeneralOpHelper {
    /** The data set with one column converted to another type (String, Timestamp...). */
    public static DataSet changFiledDataType(DataSet dataSet, String field, Class<?> type) {
        RowMeta in = dataSet.getRowMeta();
        int idx = in.indexOf(field);
        if (idx < 0) {
            throw new IllegalArgumentException("data set has no field " + field);
        }
        DataType t = DataType.of(type.getSimpleName());
        List<Field> fields = new ArrayList<>(in.getFields());
        fields.set(idx, new Field(fields.get(idx).getName(), t));
        return new DataSet(new RowMeta(fields), () -> {
            List<Object[]> out = new ArrayList<>();
            for (Object[] r : dataSet.rows()) {
                Object[] o = r.clone();
                o[idx] = Expr.cast(o[idx], t.getName());
                out.add(o);
            }
            return out;
        });
    }
}
