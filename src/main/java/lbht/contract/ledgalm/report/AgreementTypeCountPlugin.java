/*
 * Builds the data for the contract-type count report: per counterparty, business type and contract
 * category, it counts contracts and sums their amounts. The query reads the subject, begin and end
 * filters and loads enabled contracts with status C. It keeps only contracts whose counterparty is
 * flagged as a subject, maps each contract's identification to a business type and its parent, and
 * then groups. Output columns are renamed to the report's field keys.
 */
package lbht.contract.ledgalm.report;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.JoinDataSet;
import kd.bos.algo.JoinType;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class AgreementTypeCountPlugin extends AbstractReportListDataPlugin{
    @Override
    public DataSet query(ReportQueryParam param, Object arg1) throws Throwable {

        // Filter items with other names fall through the default branch and are ignored; each of
        // the three values stays null when absent.
        List<FilterItemInfo> filters = param.getFilter().getFilterItems();

        DynamicObjectCollection subject = null;
        Date beginDate = null;
        Date endDate = null;
        for(FilterItemInfo filterItem : filters) {
            switch (filterItem.getPropName()) {
                case "fxyz_subject":
                    subject = (null == filterItem.getValue()) ? null : ((DynamicObjectCollection)filterItem.getValue());
                    break;
                case "fxyz_begin_date":
                    beginDate = (null == filterItem.getValue()) ? null : ((Date)filterItem.getValue());
                    break;
                case "fxyz_end_date":
                    endDate = (null == filterItem.getValue()) ? null : ((Date)filterItem.getValue());
                    break;
                default:
            }
        }

        // Each filter starts as the always-true 1 = 1, so the and chain below can be built whether
        // or not the user filled in a condition.
        QFilter qFilter = new QFilter("1", "=", "1");
        QFilter beginFilter = new QFilter("1", "=", "1");
        QFilter endFilter = new QFilter("1", "=", "1");
        ArrayList<Object> idList = new ArrayList<>();
        if (subject != null) {
            for (DynamicObject object : subject) {
                idList.add(object.get("id"));
            }
        }
        // With no subjects selected, the counterparty filter stays always-true and every
        // counterparty is included.
        if (idList.size() > 0) {
            qFilter = new QFilter("fxyz_entryentity.fxyz_otherside.id", "in", idList.toArray());
        }
        // Both bounds compare on fxyz_chargedate and include the boundary values.
        if(beginDate!=null){
            beginFilter = new QFilter("fxyz_chargedate", ">=", beginDate);
        }
        if(endDate!=null){
            endFilter = new QFilter("fxyz_chargedate", "<=", endDate);
        }
        // Contracts and counterparties must both be enabled with status C, and these two filter
        // objects are reused in both queries.
        QFilter enableQFilter = new QFilter("enable", "=", "1");
        QFilter statusQFilter = new QFilter("status", "=", "C");
        // fxyz_identification is aliased fxyz_ynumber so it can be joined to the business type's
        // number below. Rows come per entry line, so a contract with several counterparty lines
        // yields several rows.
        DataSet tzSet = QueryServiceHelper.queryDataSet(
                "1",
                "fxyz_contractparameter",
                "fxyz_identification fxyz_ynumber,fxyz_amount,fxyz_contractcategory.id contractcategoryId,fxyz_entryentity.fxyz_otherside.id othersideId",
                new QFilter[]{ qFilter.and(endFilter).and(beginFilter).and(enableQFilter).and(statusQFilter)},
                null
        );

        QFilter isthesubjectQFilter = new QFilter("fxyz_isthesubject", "=", true);
        DataSet xdfSet = QueryServiceHelper.queryDataSet(
                "2",
                "fxyz_otherside",
                "fxyz_isthesubject,id othersideId",
                new QFilter[]{ isthesubjectQFilter.and(enableQFilter).and(statusQFilter)},
                null
        );

        DataSet ywSet = QueryServiceHelper.queryDataSet(
                "3",
                "fxyz_types",
                "id,parent.id parentId,fxyz_ynumber",
                null,
                null
        );

        // Only counterparties with fxyz_isthesubject true are on the right side. The output
        // othersideId is taken from that side, so it is null for unmatched contracts, and the
        // where below drops them, leaving only subject counterparties.
        JoinDataSet join = tzSet.join(xdfSet,JoinType.LEFT);
        DataSet dataSet = join.on("othersideId","othersideId")
                .select(
                        new String[]{"fxyz_ynumber","contractcategoryId", "fxyz_amount"},new String[]{"othersideId"})
                .finish();
        dataSet = dataSet.where("othersideId is not null and len(othersideId)>0");

        // Types are matched on number; contracts with no matching type keep null id and parentId
        // and are grouped together under those nulls.
        join = dataSet.join(ywSet,JoinType.LEFT);
        dataSet = join.on("fxyz_ynumber","fxyz_ynumber")
                .select(
                        new String[]{"contractcategoryId","othersideId","fxyz_amount"},new String[]{"id","parentId"})
                .finish();

        // Produces one row per counterparty, parent type, type and category. fxyz_qty counts the
        // rows in each group; for example, three contract rows sharing all four keys give fxyz_qty
        // 3 with their amounts summed.
        dataSet = dataSet.copy().groupBy(new String[]{"othersideId","parentId","id","contractcategoryId"}).sum("fxyz_amount").count("fxyz_qty").finish();

        // These aliases are the field keys the report grid binds to; fxyz_otherside, fxyz_name and
        // fxyz_contractcategory are also what the form plugin reads when a cell is clicked.
        dataSet = dataSet.select(
                "othersideId fxyz_otherside," +
                        "parentId fxyz_parent," +
                        "id fxyz_name," +
                        "contractcategoryId fxyz_contractcategory," +
                        "fxyz_qty," +
                        "fxyz_amount fxyz_famount"
        );

        return dataSet;
    }
}
