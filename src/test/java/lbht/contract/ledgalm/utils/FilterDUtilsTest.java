/*
 * Checks FilterDUtils.HeaderFilter. filtered() builds a three-row in-memory DataSet of contract
 * number, amount and timestamp charge date. It passes the given QFilters as report head filters
 * and returns the contract numbers left, in row order. Every call also asserts that the charge
 * date column is still typed Timestamp after filtering.
 */
package lbht.contract.ledgalm.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import host.Values;
import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Input;
import kd.bos.algo.Row;
import kd.bos.algo.RowMetaFactory;
import kd.bos.algo.input.CollectionInput;
import kd.bos.entity.report.FilterInfo;
import kd.bos.orm.query.QFilter;

class FilterDUtilsTest {

    private static List<String> filtered(QFilter... head) {
        // The third row, with an empty contract number and a null date, is the case for the null
        // conditions.
        List<Object[]> rows = Arrays.asList(new Object[]{"HT-1", 100, "2024-03-05 10:00:00"},
                new Object[]{"HT-2", 5, "2024-04-01 00:00:00"}, new Object[]{"", 7, null});
        DataSet ds = Algo.create("t").createDataSet(new Input[]{new CollectionInput(RowMetaFactory.createRowMeta(
                new String[]{"fxyz_contractno", "fxyz_amount", "fxyz_chargedate"},
                new DataType[]{DataType.StringType, DataType.BigDecimalType, DataType.TimestampType}), rows)});
        FilterInfo info = new FilterInfo();
        info.getHeadFilters().addAll(Arrays.asList(head));
        List<String> out = new ArrayList<>();
        DataSet result = FilterDUtils.HeaderFilter(ds, info);
        assertEquals("Timestamp", result.getRowMeta().getField("fxyz_chargedate").getDataType().getName());
        for (Row r : result) {
            out.add(r.getString("fxyz_contractno"));
        }
        return out;
    }

    @Test
    void textNumberAndNullConditions() {
        // With no head filters every row passes, in input order.
        assertEquals(Arrays.asList("HT-1", "HT-2", ""), filtered());
        assertEquals(Arrays.asList("HT-2"), filtered(new QFilter("fxyz_contractno", "=", "HT-2")));
        // The ">" value comes as the text "6" but is compared numerically. 100 and 7 pass and 5
        // fails, whereas a text comparison would reject "100".
        assertEquals(Arrays.asList("HT-1", ""), filtered(new QFilter("fxyz_amount", ">", "6")));
        // An empty contract number counts as null here. No amount is null, so "is null" on amount
        // keeps nothing, and "is not null" on the date drops only the third row.
        assertEquals(Arrays.asList(""), filtered(new QFilter("fxyz_contractno", "is null", null)));
        assertEquals(Arrays.asList("HT-1", "HT-2"), filtered(new QFilter("fxyz_contractno", "is not null", null)));
        assertEquals(Arrays.asList(), filtered(new QFilter("fxyz_amount", "is null", null)));
        assertEquals(Arrays.asList("HT-1", "HT-2"), filtered(new QFilter("fxyz_chargedate", "is not null", null)));
    }

    @Test
    void dateConditionsGoThroughTheColumnAsText() {
        // A day-only string equals the 2024-03-05 10:00:00 timestamp, so the time of day is
        // ignored. Date objects in a range or ">" condition select by position in time.
        assertEquals(Arrays.asList("HT-1"), filtered(new QFilter("fxyz_chargedate", "=", "2024-03-05")));
        QFilter range = new QFilter("fxyz_chargedate", ">=", Values.parseDate("2024-03-01"))
                .and(new QFilter("fxyz_chargedate", "<", Values.parseDate("2024-04-01")));
        assertEquals(Arrays.asList("HT-1"), filtered(range));
        assertEquals(Arrays.asList("HT-2"), filtered(new QFilter("fxyz_chargedate", ">", Values.parseDate("2024-03-10"))));
    }
}
