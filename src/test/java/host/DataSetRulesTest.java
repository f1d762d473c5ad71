package host;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Input;
import kd.bos.algo.JoinType;
import kd.bos.algo.Row;
import kd.bos.algo.RowMetaFactory;
import kd.bos.algo.input.CollectionInput;
import kd.bos.orm.query.QFilter;

/** The data-set rules the report plug-ins rest on. */
class DataSetRulesTest {
    private static DataSet set(List<Object[]> rows, String names, DataType... types) {
        return Algo.create("t").createDataSet(new Input[]{new CollectionInput(
                RowMetaFactory.createRowMeta(names.split(","), types), rows)});
    }

    private static List<String> texts(DataSet ds, String... cols) {
        List<String> out = new ArrayList<>();
        for (Row r : ds) {
            List<String> v = new ArrayList<>();
            for (String c : cols) {
                v.add(r.getString(c));
            }
            out.add(String.join("|", v));
        }
        return out;
    }

    private final DataSet contracts = set(Arrays.asList(new Object[]{1L, "A", 10}, new Object[]{2L, "A", 5},
            new Object[]{3L, "B", 7}), "id,kind,amount", DataType.LongType, DataType.StringType, DataType.BigDecimalType);

    @Test
    void leftJoinKeepsUnmatchedRowsAndCollectionIsReadWhenRead() {
        List<Object[]> names = new ArrayList<>();
        DataSet right = set(names, "kind,label", DataType.StringType, DataType.StringType);
        DataSet joined = contracts.join(right, JoinType.LEFT).on("kind", "kind")
                .select(new String[]{"id"}, new String[]{"label name"}).finish();
        names.add(new Object[]{"A", "甲"});
        assertEquals(Arrays.asList("1|甲", "2|甲", "3|null"), texts(joined, "id", "name"));
        assertEquals(Arrays.asList("1", "2"), texts(contracts.join(right, JoinType.INNER).on("kind", "kind")
                .select(new String[]{"id"}, new String[0]).finish(), "id"));
    }

    @Test
    void groupsCountSumConcatAndDistinct() {
        assertEquals(Arrays.asList("A|2|15|1,2", "B|1|7|3"), texts(contracts.copy().groupBy(new String[]{"kind"})
                .count("n").sum("amount").groupConcat("id").finish(), "kind", "n", "amount", "id"));
        assertEquals(Arrays.asList("A", "B"), texts(contracts.copy().groupBy(new String[]{"kind"}).finish(), "kind"));
        assertEquals(Arrays.asList("B|7", "A|5", "A|10"), texts(contracts.union(contracts.copy().where("1 = 0"))
                .orderBy(new String[]{"kind desc", "amount"}), "kind", "amount"));
    }

    @Test
    void expressionsAndFilterText() {
        DataSet ds = contracts.select("id,CASE WHEN amount < 8 THEN 'low' ELSE 'high' END + '-' + kind tag,1 one");
        assertEquals(Arrays.asList("1|high-A|1", "2|low-A|1", "3|low-B|1"), texts(ds, "id", "tag", "one"));
        QFilter f = new QFilter("kind", "=", "A").and(new QFilter("amount", ">=", 6)).or(new QFilter("id", "in", new Long[]{3L}));
        assertEquals(Arrays.asList("1", "3"), texts(contracts.filter(f.toString()), "id"));
        assertEquals(Arrays.asList("3"), texts(contracts.filter("kind = 'B' and len(kind) > 0 and id is not null ''"), "id"));
    }
}
