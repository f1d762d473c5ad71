/*
 * Builds the rows of a contract ledger report from three optional filters: organization, type and
 * contract category. query first turns the type and organization filters into a list of type
 * numbers. It then reads the matching contract records, one row per entry, and attaches each row's
 * type and parent type by type number and division. Next it left-joins five per-status sets, each
 * carrying the contract amount and a count of one. Finally it copies the joined rows into an
 * in-memory set of names and figures, where only the first row of each contract keeps its figures.
 */
package lbht.contract.ledgalm.report;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Input;
import kd.bos.algo.JoinDataSet;
import kd.bos.algo.JoinType;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.RowMetaFactory;
import kd.bos.algo.input.CollectionInput;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Report list data source whose logic lives entirely in query, which returns the finished data set
 * described by FIELDS and DATA_TYPES.
 */
public class AgreementBooksPlugin extends AbstractReportListDataPlugin {

    /**
     * Output column names of the final in-memory set. Positions must match DATA_TYPES and the
     * tempData indexes filled below: 0 to 8 are text, 9 to 18 are amounts and counts.
     */
    private static String[] FIELDS = new String[]{"fxyz_theside", "fxyz_otherside", "countId", "fxyz_contractname","fxyz_contractno","fxyz_org","fxyz_parent_one", "fxyz_parent_two", "fxyz_contractcategory","fxyz_stay_amount","fxyz_stay_qty","fxyz_in_amount","fxyz_in_qty","fxyz_close_amount","fxyz_close_qty","fxyz_remove_amount","fxyz_remove_qty","fxyz_change_amount","fxyz_change_qty"};

    /**
     * Nine string types followed by ten BigDecimal types. This array must stay the same length and
     * order as FIELDS, or names get paired with the wrong types.
     */
    private static DataType[] DATA_TYPES = {DataType.StringType, DataType.StringType, DataType.StringType, DataType.StringType, DataType.StringType, DataType.StringType, DataType.StringType, DataType.StringType, DataType.StringType,DataType.BigDecimalType,DataType.BigDecimalType,DataType.BigDecimalType,DataType.BigDecimalType,DataType.BigDecimalType,DataType.BigDecimalType,DataType.BigDecimalType,DataType.BigDecimalType,DataType.BigDecimalType,DataType.BigDecimalType};

    /**
     * Returns a data set whose columns are FIELDS. Nothing is kept between calls except the two
     * static arrays; every list and data set here is local to the call.
     */
    @Override
    public DataSet query(ReportQueryParam reportQueryParam, Object queryArg) throws Throwable {
        List<FilterItemInfo> filters = reportQueryParam.getFilter().getFilterItems();
        String orgId = null;
        String parent = null;
        String contractcategory = null;
        // Filter items are matched by property name, and any other item is ignored. A listed item
        // whose value is null leaves its condition out.
        for(FilterItemInfo filterItem:filters){
            switch (filterItem.getPropName()){
                case "fxyz_org_gl":
                    // Objects.toString with a null default keeps a missing value as null rather
                    // than the text "null", so the null checks below can leave that condition out.
                    orgId = Objects.toString(filterItem.getValue(), null);
                    break;
                case "fxyz_parent_two_gl":
                    parent = Objects.toString(filterItem.getValue(), null);
                    break;
                case "fxyz_contractcategory_gl":
                    contractcategory = Objects.toString(filterItem.getValue(), null);
                    break;
            }
        }
        // Each filter starts as the always-true 1 = 1, so all of them can be and-ed together
        // unconditionally; only a filter value that was given replaces its placeholder.
        QFilter objQFilter = new QFilter("1","=","1");
        QFilter parentQFilter = new QFilter("1","=","1");
        QFilter conQFilter = new QFilter("1","=","1");
        QFilter numberQFilter = new QFilter("1","=","1");
        QFilter objQFilterType = new QFilter("1","=","1");
        if (orgId!=null){
            // The same organization is matched in two places: on the contract's division field,
            // and, for the type lookup, on the type's multi-valued division field.
            objQFilter = new QFilter("fxyz_division.id","=",orgId);
            objQFilterType = new QFilter("fxyz_divisionst.fbasedataid.id","=",orgId);
        }
        if (contractcategory!=null){
            conQFilter = new QFilter("fxyz_contractcategory.id","=",contractcategory);
        }
        if (parent!=null){
            // This condition is on the type record's own id, so the lookup below yields at most
            // that one type's number, and none when the type is not linked to the chosen
            // organization.
            parentQFilter = new QFilter("id","=",parent);
        }
        DataSet ywSets = QueryServiceHelper.queryDataSet("3", "fxyz_types",
                "fxyz_ynumber",
                new QFilter[]{parentQFilter.and(objQFilterType)}, null);
        // A copy of the set is iterated, and the original set is closed once the numbers have been
        // read.
        Iterator<Row> iterator = ywSets.copy().iterator();
        // Every type number found is kept; with none, the contracts are not limited by type.
        List<String> ynumbers = new ArrayList<>();
        while (iterator.hasNext()){
            Row row = iterator.next();
            ynumbers.add(row.getString("fxyz_ynumber"));
        }
        if (!ynumbers.isEmpty()){
            numberQFilter = new QFilter("fxyz_identification","in",ynumbers);
        }
        ywSets.close();
        // enable 1 and status C are applied on every call, on top of the optional organization,
        // category and type-number filters.
        QFilter enableQFilter = new QFilter("enable","=","1");
        QFilter statusQFilter = new QFilter("status","=","C");
        // Selecting entry fields such as fxyz_entryentity.fxyz_theside gives one row per entry
        // line. A contract with three entries therefore yields three rows carrying the same header
        // amount and fxyz_status.
        DataSet tzSet = QueryServiceHelper.queryDataSet("1", "fxyz_contractparameter",
                "fxyz_contractname,fxyz_contractno,id countId,fxyz_division.id divisionId,fxyz_division.name divisionIdName,fxyz_identification fxyz_ynumber,fxyz_contractcategory.id contractcategoryId,fxyz_contractcategory.name contractcategoryIdName,fxyz_amount,fxyz_status,fxyz_entryentity.fxyz_theside.id fxyz_theside,fxyz_entryentity.fxyz_theside.name fxyz_thesideName,fxyz_entryentity.fxyz_otherside.id fxyz_otherside,fxyz_entryentity.fxyz_otherside.name fxyz_othersideName", new QFilter[]{objQFilter.and(conQFilter).and(numberQFilter).and(enableQFilter).and(statusQFilter)}, null);
        // dataSet keeps the per-entry descriptive columns. htSet keeps only header columns and
        // groups by all of them, collapsing a contract's entry rows into one row so its amount
        // enters the status sets once.
        DataSet dataSet = tzSet.select("fxyz_theside,fxyz_otherside,countId,fxyz_contractname,fxyz_contractno,divisionId,fxyz_ynumber,contractcategoryId,divisionIdName,fxyz_thesideName,fxyz_othersideName,contractcategoryIdName");
        DataSet htSet = tzSet.select("countId,divisionId,fxyz_amount,fxyz_ynumber,fxyz_status,contractcategoryId").groupBy(new String[]{"countId","divisionId","fxyz_ynumber","contractcategoryId","fxyz_status","fxyz_amount"}).finish();

        // Every type record is loaded regardless of the filters, because this serves as the lookup
        // table for the join below.
        DynamicObject[] types = BusinessDataServiceHelper.load("fxyz_types", "id,parent,fxyz_ynumber,fxyz_division,name", null);
        String[] typeFields = new String[]{"id", "parentId", "fxyz_ynumber", "divisionId", "oneName", "parentIdName"};
        DataType[] typeDataTypes = {DataType.StringType, DataType.StringType, DataType.StringType, DataType.LongType, DataType.StringType, DataType.StringType};
        // coll backs resultDataSet; its rows are added in the loop below, before the join reads
        // the set.
        Collection<Object[]> coll = new ArrayList<>();
        RowMeta rowMeta = RowMetaFactory.createRowMeta(typeFields, typeDataTypes);
        CollectionInput inputs = new CollectionInput(rowMeta, coll);
        DataSet resultDataSet = Algo.create(this.getClass().getName()).createDataSet(new Input[]{inputs});
        for(DynamicObject dynamicObject:types){
            String masterid = dynamicObject.getString("id");
            String parentId = dynamicObject.getString("parent.id");
            String fxyz_ynumber = dynamicObject.getString("fxyz_ynumber");
            String oneName = dynamicObject.getString("name");
            String parentIdName = dynamicObject.getString("parent.name");
            DynamicObjectCollection colls = dynamicObject.getDynamicObjectCollection("fxyz_division");
            // One lookup row is written per division of a type, so a contract can be matched on
            // the pair of its type number and its division.
            for(DynamicObject division:colls){
                String id = division.getDynamicObject("fbasedataid").getString("id");
                Object[] tempData = new Object[typeFields.length];
                tempData[0] = masterid;
                tempData[1] = parentId;
                tempData[2] = fxyz_ynumber;
                // divisionId is declared LongType, so the id text is parsed with Long.valueOf to
                // line up with the contract's division id in the join; a non-numeric id throws
                // NumberFormatException.
                tempData[3] = Long.valueOf(id);
                tempData[4] = oneName;
                tempData[5] = parentIdName;
                coll.add(tempData);
            }
        }
        // A left join keeps contracts that have no matching type, leaving their type columns null.
        // If several types share a number and a division, the contract row is repeated once per
        // match.
        JoinDataSet join = dataSet.join(resultDataSet, JoinType.LEFT);
        dataSet = join.on("fxyz_ynumber", "fxyz_ynumber")
                .on("divisionId","divisionId")
                .select(new String[]{"fxyz_theside", "fxyz_otherside", "countId", "fxyz_contractname","fxyz_contractno","divisionId","contractcategoryId","fxyz_ynumber","divisionIdName","fxyz_thesideName","fxyz_othersideName","contractcategoryIdName"},new String[]{"id", "parentId", "oneName", "parentIdName"}).finish();
        // Renames columns for the status joins and the output: parentId becomes fxyz_parent_one,
        // the type id becomes fxyz_parent_two, and contractcategoryId becomes
        // fxyz_contractcategory.
        dataSet = dataSet.select(new String[]{"fxyz_theside", "fxyz_otherside", "countId", "fxyz_contractname", "fxyz_contractno","fxyz_ynumber", "divisionId", "parentId fxyz_parent_one", "id fxyz_parent_two","contractcategoryId fxyz_contractcategory","divisionIdName","fxyz_thesideName","fxyz_othersideName","contractcategoryIdName","oneName", "parentIdName"});
        // Each status set gives a contract its amount, plus the constant 1 as a count, under
        // status-specific names: C maps to stay, G to in, F to close, H to remove and E to change.
        DataSet dlvSet = htSet.where("fxyz_status = 'C' ");
        dlvSet = dlvSet.select("countId,contractcategoryId,fxyz_ynumber,divisionId,fxyz_amount fxyz_stay_amount,1 fxyz_stay_qty");
        DataSet lvzSet = htSet.where("fxyz_status = 'G' ");
        lvzSet = lvzSet.select("countId,contractcategoryId,fxyz_ynumber,divisionId,fxyz_amount fxyz_in_amount,1 fxyz_in_qty");
        DataSet gbSet = htSet.where("fxyz_status = 'F' ");
        gbSet = gbSet.select("countId,contractcategoryId,fxyz_ynumber,divisionId,fxyz_amount fxyz_close_amount,1 fxyz_close_qty");
        DataSet jcSet = htSet.where("fxyz_status = 'H' ");
        jcSet = jcSet.select("countId,contractcategoryId,fxyz_ynumber,divisionId,fxyz_amount fxyz_remove_amount,1 fxyz_remove_qty");
        DataSet bgSet = htSet.where("fxyz_status = 'E' ");
        bgSet = bgSet.select("countId,contractcategoryId,fxyz_ynumber,divisionId,fxyz_amount fxyz_change_amount,1 fxyz_change_qty");
        // Each of the five left joins matches on contract id, division, category and type number,
        // and appends one amount and count pair while carrying all earlier columns forward. A
        // contract whose status is G, for example, gets its in pair filled and nulls in the other
        // four pairs.
        join = dataSet.join(dlvSet, JoinType.LEFT);

        dataSet = join.on("countId", "countId")
                .on("divisionId", "divisionId")
                .on("fxyz_contractcategory", "contractcategoryId")
                .on("fxyz_ynumber", "fxyz_ynumber").select(new String[]{"fxyz_theside", "fxyz_otherside", "countId", "fxyz_contractname", "fxyz_contractno","fxyz_ynumber","divisionId", "fxyz_parent_one", "fxyz_parent_two", "fxyz_contractcategory","divisionIdName","fxyz_thesideName","fxyz_othersideName","contractcategoryIdName","oneName", "parentIdName"}, new String[]{"fxyz_stay_amount", "fxyz_stay_qty"}).finish();
        join = dataSet.join(lvzSet, JoinType.LEFT);
        dataSet = join.on("countId", "countId")
                .on("divisionId", "divisionId")
                .on("fxyz_contractcategory", "contractcategoryId")
                .on("fxyz_ynumber", "fxyz_ynumber").select(new String[]{"fxyz_theside", "fxyz_otherside", "countId", "fxyz_contractname", "fxyz_contractno","fxyz_ynumber","divisionId", "fxyz_parent_one", "fxyz_parent_two", "fxyz_contractcategory", "fxyz_stay_amount", "fxyz_stay_qty","divisionIdName","fxyz_thesideName","fxyz_othersideName","contractcategoryIdName","oneName", "parentIdName"}, new String[]{"fxyz_in_amount", "fxyz_in_qty"}).finish();
        join = dataSet.join(gbSet, JoinType.LEFT);
        dataSet = join.on("countId", "countId")
                .on("divisionId", "divisionId")
                .on("fxyz_contractcategory", "contractcategoryId")
                .on("fxyz_ynumber", "fxyz_ynumber").select(new String[]{"fxyz_theside", "fxyz_otherside", "countId", "fxyz_contractname", "fxyz_contractno","fxyz_ynumber","divisionId", "fxyz_parent_one", "fxyz_parent_two", "fxyz_contractcategory", "fxyz_stay_amount", "fxyz_stay_qty", "fxyz_in_amount", "fxyz_in_qty","divisionIdName","fxyz_thesideName","fxyz_othersideName","contractcategoryIdName","oneName", "parentIdName"}, new String[]{"fxyz_close_amount", "fxyz_close_qty"}).finish();

        join = dataSet.join(jcSet, JoinType.LEFT);
        dataSet = join.on("countId", "countId")
                .on("divisionId", "divisionId")
                .on("fxyz_contractcategory", "contractcategoryId")
                .on("fxyz_ynumber", "fxyz_ynumber").select(new String[]{"fxyz_theside", "fxyz_otherside", "countId", "fxyz_contractname", "fxyz_contractno","fxyz_ynumber","divisionId", "fxyz_parent_one", "fxyz_parent_two", "fxyz_contractcategory", "fxyz_stay_amount", "fxyz_stay_qty", "fxyz_in_amount", "fxyz_in_qty", "fxyz_close_amount", "fxyz_close_qty","divisionIdName","fxyz_thesideName","fxyz_othersideName","contractcategoryIdName","oneName", "parentIdName"}, new String[]{"fxyz_remove_amount", "fxyz_remove_qty"}).finish();

        join = dataSet.join(bgSet, JoinType.LEFT);
        dataSet = join.on("countId", "countId")
                .on("divisionId", "divisionId")
                .on("fxyz_contractcategory", "contractcategoryId")
                .on("fxyz_ynumber", "fxyz_ynumber").select(new String[]{"fxyz_theside", "fxyz_otherside", "countId", "fxyz_contractname", "fxyz_contractno","fxyz_ynumber","divisionId", "fxyz_parent_one", "fxyz_parent_two", "fxyz_contractcategory", "fxyz_stay_amount", "fxyz_stay_qty", "fxyz_in_amount", "fxyz_in_qty", "fxyz_close_amount", "fxyz_close_qty", "fxyz_remove_amount", "fxyz_remove_qty","divisionIdName","fxyz_thesideName","fxyz_othersideName","contractcategoryIdName","oneName", "parentIdName"}, new String[]{"fxyz_change_amount", "fxyz_change_qty"}).finish();
        // divisionId is renamed fxyz_org here, and the id columns stay alongside the name columns
        // that the loop below reads.
        dataSet  = dataSet.select(new String[]{"fxyz_theside", "fxyz_otherside", "countId", "fxyz_contractname", "fxyz_contractno","divisionId fxyz_org", "fxyz_parent_one", "fxyz_parent_two", "fxyz_contractcategory", "fxyz_stay_amount", "fxyz_stay_qty", "fxyz_in_amount", "fxyz_in_qty", "fxyz_close_amount", "fxyz_close_qty", "fxyz_remove_amount", "fxyz_remove_qty", "fxyz_change_amount", "fxyz_change_qty","divisionIdName","fxyz_thesideName","fxyz_othersideName","contractcategoryIdName","oneName", "parentIdName"});
        // idList records every contract id already written, in row order, so later rows of the
        // same contract can be recognised.
        List<String> idList = new ArrayList<>();
        coll = new ArrayList<>();
        rowMeta = RowMetaFactory.createRowMeta(FIELDS, DATA_TYPES);
        inputs = new CollectionInput(rowMeta, coll);
        resultDataSet = Algo.create(this.getClass().getName()).createDataSet(new Input[]{inputs});
        // The output takes names rather than ids: positions 0, 1 and 5 to 8 are filled from the
        // name columns, while position 2 keeps the contract id.
        iterator = dataSet.copy().iterator();
        while (iterator.hasNext()){
            Row row = iterator.next();
            Object[] tempData = new Object[FIELDS.length];
            String countId = row.getString("countId");
            tempData[0] = row.getString("fxyz_thesideName");
            tempData[1] = row.getString("fxyz_othersideName");
            tempData[2] = row.getString("countId");
            tempData[3] = row.getString("fxyz_contractname");
            tempData[4] = row.getString("fxyz_contractno");
            tempData[5] = row.getString("divisionIdName");
            tempData[6] = row.getString("oneName");
            tempData[7] = row.getString("parentIdName");
            tempData[8] = row.getString("contractcategoryIdName");
            // amounts and counts only on the first row of each contract, later rows get zero
            if (!idList.contains(countId)){
                tempData[9] = row.getBigDecimal("fxyz_stay_amount");
                tempData[10] = row.getBigDecimal("fxyz_stay_qty");
                tempData[11] = row.getBigDecimal("fxyz_in_amount");
                tempData[12] = row.getBigDecimal("fxyz_in_qty");
                tempData[13] = row.getBigDecimal("fxyz_close_amount");
                tempData[14] = row.getBigDecimal("fxyz_close_qty");
                tempData[15] = row.getBigDecimal("fxyz_remove_amount");
                tempData[16] = row.getBigDecimal("fxyz_remove_qty");
                tempData[17] = row.getBigDecimal("fxyz_change_amount");
                tempData[18] = row.getBigDecimal("fxyz_change_qty");
            }else{
                tempData[9] = 0;
                tempData[10] = 0;
                tempData[11] = 0;
                tempData[12] = 0;
                tempData[13] = 0;
                tempData[14] = 0;
                tempData[15] = 0;
                tempData[16] = 0;
                tempData[17] = 0;
                tempData[18] = 0;
            }
            coll.add(tempData);
            idList.add(row.getString("countId"));
        }
        // The returned set reads the rows that the loop above added to coll; dataSet itself is not
        // returned.
        return resultDataSet;
    }
}
