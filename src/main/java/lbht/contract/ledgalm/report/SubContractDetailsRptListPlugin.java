/*
 * Builds the rows of a sub-contract detail report. The "keys" filter item holds a comma-separated
 * list of main-contract bill numbers, and rows of fxyz_contractrptdata whose main contract matches
 * one of them are read with aliased columns. The report's head filters are then applied in memory
 * to the returned DataSet.
 */
package lbht.contract.ledgalm.report;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 子合同信息
 */
public class SubContractDetailsRptListPlugin extends AbstractReportListDataPlugin {

    @Override
    public DataSet query(ReportQueryParam reportQueryParam, Object o) throws Throwable {
        List<QFilter> qfilters = new ArrayList<>();
        FilterItemInfo info = reportQueryParam.getFilter().getFilterItem("keys");
        // Splitting on commas gives one IN value per key, so "A1,A2" matches main contracts
        // numbered A1 or A2.
        qfilters.add(new QFilter("fxyz_maincontractno.fxyz_billno","in",info.getString().split(",")));
        //使用缓存表fxyz_contractrptdata
        String key = this.getClass().getName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName();

        // The query key is this class name plus the method at stack index 1, which is query
        // itself, so every call uses the same key. Aliases give each column the report field name,
        // so creator.name is read as fxyz_creator.
        DataSet ds = QueryServiceHelper.queryDataSet(key, "fxyz_contractrptdata",
                "fxyz_othersideentry.fxyz_party.name fxyz_party," +
                        "fxyz_types.parent.parent.name fxyz_contracttypes," +
                        "fxyz_types.parent.name fxyz_businessobject," +
                        "fxyz_types.name fxyz_types," +
                        "fxyz_category.name fxyz_category," +
                        "fxyz_contractname fxyz_subcontractname," +
                        "fxyz_maincontractno.fxyz_contractname fxyz_contractname," +
                        "fxyz_status," +
                        "creator.name fxyz_creator," +
                        "fxyz_buyer.name fxyz_buyer," +
                        "fxyz_masterslave",
                qfilters.toArray(new QFilter[0])
                , null);

        //按表头过滤条件过滤
        String filterStr = "1=1";
        // Each head filter's text is ANDed onto the "1=1" seed, so an empty filter list keeps
        // every row. Text containing null '' has that part rewritten to null plus a space, which
        // drops the empty quoted literal before DataSet.filter parses the expression.
        for (QFilter filter : reportQueryParam.getFilter().getHeadFilters()) {
            if(filter.toString().contains("null ''")){
                filterStr += (" and " + filter.toString().replace("null ''","null ")) ;
            } else {
                filterStr += (" and " +filter.toString()) ;
            }
        }
        ds = ds.filter(filterStr);

        return ds;
    }
}
