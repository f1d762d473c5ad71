package host;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/** The query and filter rules the project's calls rest on. */
class QueryRulesTest {
    @BeforeEach
    void seed() {
        Store.reset();
        Store.get().loadSeed(("{'bos_adminorg':[{'id':10,'name':'总部'}],"
                + "'fxyz_otherside':[{'id':70,'name':'甲','fxyz_isthesubject':true},{'id':71,'name':'乙'}],"
                + "'fxyz_contractparameter':["
                + " {'id':1,'fxyz_contractno':'A','org':10,'fxyz_amount':100,'fxyz_chargedate':'2024-03-05 10:00:00',"
                + "  'fxyz_entryentity':[{'fxyz_otherside':70},{'fxyz_otherside':71}]},"
                + " {'id':2,'fxyz_contractno':'B','fxyz_amount':5,'fxyz_chargedate':'2024-04-01'},"
                + " {'id':3,'fxyz_contractno':'C','org':10}]}"));
    }

    private static List<Long> ids(String select, QFilter... filters) {
        List<Long> out = new ArrayList<>();
        for (DynamicObject r : QueryServiceHelper.query("fxyz_contractparameter", select, filters, "id")) {
            out.add(r.getLong("id"));
        }
        return out;
    }

    @Test
    void comparisonsCoerceLikeTheHostsSql() {
        assertEquals(Arrays.asList(1L, 3L), ids("id", new QFilter("org", "=", "10")));
        assertEquals(Arrays.asList(2L), ids("id", new QFilter("org", "=", 0)));
        assertEquals(Arrays.asList(1L), ids("id", new QFilter("fxyz_amount", ">", "50")));
        assertEquals(Arrays.asList(2L), ids("id", new QFilter("fxyz_chargedate", ">=", "20240310")));
        assertEquals(Arrays.asList(1L, 2L), ids("id", new QFilter("fxyz_chargedate", "<=", "2024-04-01")));
    }

    @Test
    void nullTestsAndEmptyReferences() {
        assertEquals(Arrays.asList(3L), ids("id", new QFilter("fxyz_chargedate", "=", null)));
        assertEquals(Arrays.asList(1L, 2L), ids("id", new QFilter("fxyz_chargedate", "is not null", null)));
        assertEquals(Arrays.asList(1L, 3L), ids("id", new QFilter("org.id", "is not null", null)));
        assertEquals(Arrays.asList(1L, 2L, 3L), ids("id", new QFilter("1", "=", "1"), QFilter.of("1 = 1"), null));
        DynamicObject row = QueryServiceHelper.queryOne("fxyz_contractparameter", "org,org.name orgname",
                new QFilter("id", "=", 2).toArray());
        assertEquals(0L, row.getLong("org"));
        assertEquals(null, row.get("orgname"));
    }

    @Test
    void inAndNotInWithAndOrInPlace() {
        QFilter f = new QFilter("fxyz_contractno", "in", new String[]{"A", "B"});
        f.or(new QFilter("id", "=", 3L));
        assertEquals(Arrays.asList(1L, 2L, 3L), ids("id", f));
        f.and(new QFilter("id", "not in", Arrays.asList(1L, 3L)));
        assertEquals(Arrays.asList(2L), ids("id", f));
        assertEquals("(fxyz_contractno in ('A','B') OR id = 3) AND id not in (1,3)", f.toString());
        assertEquals("x is null ''", new QFilter("x", "is null", null).toString());
    }

    @Test
    void entryPathsGiveARowPerEntryRow() {
        List<DynamicObject> rows = QueryServiceHelper.query("fxyz_contractparameter",
                "id,fxyz_entryentity.fxyz_otherside.name side", new QFilter("id", "=", 1).toArray());
        assertEquals(2, rows.size());
        assertEquals("乙", rows.get(1).getString("side"));
        QFilter subject = new QFilter("fxyz_entryentity.fxyz_otherside.fxyz_isthesubject", "=", true);
        assertEquals(Arrays.asList(1L), ids("id,fxyz_entryentity.fxyz_otherside.name", subject));
        assertEquals(1, BusinessDataServiceHelper.load("fxyz_contractparameter", "id",
                new QFilter("fxyz_entryentity.fxyz_otherside", "in", new Long[]{70L, 71L}).toArray()).length);
    }
}
