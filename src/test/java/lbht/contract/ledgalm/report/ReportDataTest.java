/*
 * Runs the report query plug-ins directly with hand-built ReportQueryParam filters on
 * report-seed.json. Each returned DataSet is flattened into pipe-joined strings of the chosen
 * columns. Filter items carry either stored objects, built with objects, or plain id strings, and
 * head filters add QFilter conditions. Each plug-in is checked with and without these filters, and
 * row order is part of every expectation.
 */
package lbht.contract.ledgalm.report;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import host.Seeds;
import host.Store;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;

/** The report data plug-ins queried as the host queries them, on report-seed.json. */
class ReportDataTest {

    /** Each row as its columns' texts joined by |. */
    static List<String> rows(DataSet ds, String... columns) {
        List<String> out = new ArrayList<>();
        for (Row r : ds) {
            StringBuilder sb = new StringBuilder();
            for (String c : columns) {
                // A null column value is written as the text null, since that is how StringBuilder
                // appends a null String, and the expected rows rely on this.
                sb.append(sb.length() == 0 ? "" : "|").append(r.getString(c));
            }
            out.add(sb.toString());
        }
        return out;
    }

    static DynamicObjectCollection objects(String entity, long... ids) {
        // With no ids this returns an empty collection.
        DynamicObjectCollection out = new DynamicObjectCollection();
        for (long id : ids) {
            out.add(Store.get().find(entity, id));
        }
        return out;
    }

    @Test
    void agreementBookQuerySumsPerStatusForThePickedOrgs() throws Throwable {
        Seeds.load("report-seed.json", 100);
        ReportQueryParam param = new ReportQueryParam();
        // Passing org 10 as a collection of org objects narrows the result to one row.
        param.getFilter().addFilterItem("fxyz_org_gl", objects("bos_adminorg", 10));
        // The columns are org and category, then amount and count per status. The close quantity
        // is null in this row.
        assertEquals(Arrays.asList("10|30|100|1|50|1|null"), rows(new AgreementBookQueryPlugin().query(param, null),
                "fxyz_org", "fxyz_contractcategory", "fxyz_stay_amount", "fxyz_stay_qty", "fxyz_in_amount", "fxyz_in_qty", "fxyz_close_qty"));
        // Clearing the filter items gives one row per org: org 10 with 100 and org 11 with 70.
        param.getFilter().getFilterItems().clear();
        assertEquals(Arrays.asList("10|100", "11|70"),
                rows(new AgreementBookQueryPlugin().query(param, null), "fxyz_org", "fxyz_stay_amount"));
    }

    @Test
    void agreementBooksGiveARowPerContractEntry() throws Throwable {
        Seeds.load("report-seed.json", 100);
        ReportQueryParam param = new ReportQueryParam();
        // This plug-in takes its filters as plain id strings.
        param.getFilter().addFilterItem("fxyz_org_gl", "10");
        param.getFilter().addFilterItem("fxyz_parent_two_gl", "41");
        param.getFilter().addFilterItem("fxyz_contractcategory_gl", "30");
        // HT-1 gives one row per counterparty entry, and its second entry holds zeros. The HT-2
        // row leaves several columns null.
        assertEquals(Arrays.asList(
                "总部|甲公司|HT-1|总部|广告租赁|租赁类|经常性经营合同|100|1|null",
                "总部|乙公司|HT-1|总部|广告租赁|租赁类|经常性经营合同|0|0|0",
                "null|丙公司|HT-2|总部|广告租赁|租赁类|经常性经营合同|null|null|50"),
                rows(new AgreementBooksPlugin().query(param, null), "fxyz_theside", "fxyz_otherside", "fxyz_contractno", "fxyz_org",
                        "fxyz_parent_one", "fxyz_parent_two", "fxyz_contractcategory", "fxyz_stay_amount", "fxyz_stay_qty", "fxyz_in_amount"));
        ReportQueryParam empty = new ReportQueryParam();
        // Filter items that are present but null do not narrow the result, so every contract entry
        // comes back, HT-3 included.
        empty.getFilter().addFilterItem("fxyz_org_gl", null);
        empty.getFilter().addFilterItem("fxyz_parent_two_gl", null);
        empty.getFilter().addFilterItem("fxyz_contractcategory_gl", null);
        assertEquals(Arrays.asList("HT-1", "HT-1", "HT-2", "HT-3"), rows(new AgreementBooksPlugin().query(empty, null), "fxyz_contractno"));
    }

    @Test
    void agreementTypeCountGroupsSubjectCounterparties() throws Throwable {
        Seeds.load("report-seed.json", 100);
        ReportQueryParam param = new ReportQueryParam();
        // Without filters, each row groups a counterparty, parent type, type and category with its
        // count and amount. Counterparty 70 appears under two types.
        assertEquals(Arrays.asList("70|40|41|30|1|100", "72|40|41|30|1|50", "70|40|42|31|1|70"),
                rows(new AgreementTypeCountPlugin().query(param, null), "fxyz_otherside", "fxyz_parent", "fxyz_name",
                        "fxyz_contractcategory", "fxyz_qty", "fxyz_famount"));
        // The subject filter keeps only counterparty 72.
        param.getFilter().addFilterItem("fxyz_subject", objects("fxyz_otherside", 72));
        assertEquals(Arrays.asList("72|50"), rows(new AgreementTypeCountPlugin().query(param, null), "fxyz_otherside", "fxyz_famount"));
    }

    @Test
    void approveQueryJoinsLogsInstancesAndBills() throws Throwable {
        Seeds.load("report-seed.json", 100);
        ReportQueryParam param = new ReportQueryParam();
        // The approver and the orgs are passed as stored objects: user 100 and org 10.
        param.getFilter().addFilterItem("fxyz_approverseq", Store.get().find("bos_user", 100L));
        param.getFilter().addFilterItem("fxyz_orgseq", objects("bos_adminorg", 10));
        assertEquals(Arrays.asList("张三|同意|fxyz_adrental|广告租赁|HT-1|50|总部|100|李四"),
                rows(new ApproveQueryRptListPlugin().query(param, null), "fxyz_approver", "fxyz_approvalopinions", "fxyz_entitynumber",
                        "fxyz_secclassification", "fxyz_contractno", "fxyz_billid", "fxyz_orgname", "fxyz_totalamount", "fxyz_startname"));
        // A head filter on a contract number that matches nothing leaves no rows.
        param.getFilter().getHeadFilters().add(new QFilter("fxyz_contractno", "=", "HT-9"));
        assertEquals(0, rows(new ApproveQueryRptListPlugin().query(param, null), "billno").size());
        ReportQueryParam noOrgs = new ReportQueryParam();
        noOrgs.getFilter().addFilterItem("fxyz_approverseq", Store.get().find("bos_user", 100L));
        // An empty org collection does not narrow the result, so the approval for HT-1 is still
        // returned.
        noOrgs.getFilter().addFilterItem("fxyz_orgseq", objects("bos_adminorg"));
        assertEquals(Arrays.asList("HT-1"), rows(new ApproveQueryRptListPlugin().query(noOrgs, null), "fxyz_contractno"));
    }

    @Test
    void contractDetailsGroupWithCountsSumsAndBillNumbers() throws Throwable {
        Seeds.load("report-seed.json", 100);
        ReportQueryParam param = new ReportQueryParam();
        // Rows are grouped by party, class, type and master or slave. Each row counts its
        // contracts and sub-contracts, sums the amount and joins the bill numbers with commas, as
        // in AD-1,AD-2 summing to 140.
        assertEquals(Arrays.asList("甲公司|租赁类|广告租赁|广告位|主|2|3|140|AD-1,AD-2", "丙公司|租赁类|广告租赁|广告位|主|1|2|100|AD-1",
                "甲公司|租赁类|广告租赁|广告位|从|1|0|10|SUB-1"),
                rows(new ContractDetailsRptListPlugin().query(param, null), "fxyz_party", "fxyz_contracttypes", "fxyz_businessobject",
                        "fxyz_types", "fxyz_masterslave", "fxyz_contractnum", "fxyz_subcontractnum", "fxyz_amount", "fxyz_fids"));
        // A head filter on party keeps only that party's group.
        param.getFilter().getHeadFilters().add(new QFilter("fxyz_party", "=", "丙公司"));
        assertEquals(Arrays.asList("AD-1"), rows(new ContractDetailsRptListPlugin().query(param, null), "fxyz_fids"));
    }

    @Test
    void subContractDetailsForTheKeys() throws Throwable {
        Seeds.load("report-seed.json", 100);
        ReportQueryParam param = new ReportQueryParam();
        // keys is a comma-separated list of bill numbers whose sub-contracts are listed.
        param.getFilter().addFilterItem("keys", "AD-1,AD-2");
        assertEquals(Arrays.asList("子合同|广告合同|甲公司|从"), rows(new SubContractDetailsRptListPlugin().query(param, null),
                "fxyz_subcontractname", "fxyz_contractname", "fxyz_party", "fxyz_masterslave"));
    }
}
