/*
 * Builds the approval query report. It reads workflow operation log entries for the approver
 * chosen in the report filter, then looks up their process instances. It then loads the business
 * bills of those instances whose entity number is configured on a fxyz_types record. The three
 * result sets are left-joined in memory: log row to instance by process instance id, then to bill
 * by bill number. The filters list collects each report condition as it is applied to a query, so
 * the same conditions can be applied again to the joined columns at the end.
 */
package lbht.contract.ledgalm.report;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Input;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.RowMetaFactory;
import kd.bos.algo.input.CollectionInput;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 审批查询报表
 *
 * */
public class ApproveQueryRptListPlugin extends AbstractReportListDataPlugin{

    @Override
    public DataSet query(ReportQueryParam queryParam, Object extraParam) throws Throwable {
        FilterInfo info = queryParam.getFilter();
        List<QFilter> filters = new ArrayList<QFilter>();
        //查询审核记录
        List<QFilter> qfilters = new ArrayList<QFilter>();
        qfilters.add(new QFilter("decisiontype","!=",""));
        // The approver filter has to be set, because its id is read without a null check. Only log
        // entries owned by that approver and with a non-empty decision type are read.
        qfilters.add(new QFilter("ownerid","=",info.getDynamicObject("fxyz_approverseq").getLong("id")));
        // The key is the class name plus the current method name taken from the stack trace. The
        // later queries append 2 and 3 to it, so each query gets its own key.
        String algoKey = this.getClass().getName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName();
        DataSet ds = QueryServiceHelper.queryDataSet(algoKey, "wf_operationlog", 
                "owner fxyz_approver,opinion fxyz_approvalopinions,decisiontype fxyz_approstatus,billno,procinstid,modifydate fxyz_approvaltime", 
                qfilters.toArray(new QFilter[0]), null);
        Set<Long> procinstids = new HashSet<Long>();
        // Iterating a copy leaves ds unread for the joins below. The set merges repeated instance
        // ids, so three log entries of one instance give one id.
        for(Row row : ds.copy()) {
        	procinstids.add(row.getLong("procinstid"));
        }
        // With no log entries nothing else runs, and the log columns are returned without the
        // report conditions or head filters applied.
        if(procinstids.size()>0) {
        	//查询流程实例
            List<QFilter> qfilters2 = new ArrayList<QFilter>();
            if(info.getDynamicObject("fxyz_types")!=null) {
                // A chosen type narrows the instance query by its name here. Through filters, it
                // also narrows the joined fxyz_secclassification column at the end.
                qfilters2.add(new QFilter("entrabillname","=",info.getDynamicObject("fxyz_types").getString("name")));
                filters.add(new QFilter("fxyz_secclassification","=",info.getDynamicObject("fxyz_types").getString("name")));
            }
        	qfilters2.add(new QFilter("processinstanceid","in",procinstids));            
            DataSet ds1 = QueryServiceHelper.queryDataSet(algoKey+"2", "wf_hiprocinst", 
                    "entitynumber,billno,entrabillname fxyz_secclassification,durationinmillis,endtype,startname,processinstanceid",
                    qfilters2.toArray(new QFilter[0]), null);
            // Left join, so log rows without an instance stay with empty instance columns. The join
            // takes a copy, so ds1 can still be read below.
            ds = ds.leftJoin(ds1.copy()).on("procinstid", "processinstanceid").select(new String[] {
                    "fxyz_approver","fxyz_approvalopinions","fxyz_approstatus","fxyz_approvaltime"
            }, new String[] {
                    "entitynumber","billno","fxyz_secclassification","durationinmillis","endtype","startname"
            }).finish();
            Set<String> entitynumbers = new HashSet<String>();
            Set<String> billnos = new HashSet<String>();
            DynamicObjectCollection typeObjs = QueryServiceHelper.query("fxyz_types", "id,fxyz_ynumber", new QFilter[] {
                    new QFilter("fxyz_ynumber","!=","")
            });
            //查询业务表单
            for(Row row : ds1.copy()) {
            	// Each instance row is checked against the type numbers. On the first match its
            	// entity number and bill number are kept, so instances of entities not listed on
            	// any type contribute no bills.
            	for(DynamicObject typeObj : typeObjs) {
            		if(row.getString("entitynumber").equals(typeObj.getString("fxyz_ynumber"))) {
            			entitynumbers.add(row.getString("entitynumber"));
            			billnos.add(row.getString("billno"));
            			break;
            		}
            	}
            }
            //查询合同申请单
            List<QFilter> qfilters3 = new ArrayList<QFilter>();
            // Each contract condition below goes into both lists: qfilters3 narrows the bill
            // queries, and filters applies the same test to the joined columns at the end.
            if(info.getString("fxyz_contractnoseq")!=null&&!"".equals(info.getString("fxyz_contractnoseq"))) {
            	qfilters3.add(new QFilter("fxyz_contractno","=",info.getString("fxyz_contractnoseq")));
                filters.add(new QFilter("fxyz_contractno","=",info.getString("fxyz_contractnoseq")));
            }
            if(info.getString("fxyz_contractnameseq")!=null&&!"".equals(info.getString("fxyz_contractnameseq"))) {
            	qfilters3.add(new QFilter("fxyz_contractname","=",info.getString("fxyz_contractnameseq")));
                filters.add(new QFilter("fxyz_contractname","=",info.getString("fxyz_contractnameseq")));
            }
            if(info.getDate("fxyz_chargedatestart")!=null) {
            	qfilters3.add(new QFilter("fxyz_chargedate",">=",info.getDate("fxyz_chargedatestart")));
                filters.add(new QFilter("fxyz_chargedate",">=",info.getDate("fxyz_chargedatestart")));
            }
            if(info.getDate("fxyz_chargedateend")!=null) {
            	qfilters3.add(new QFilter("fxyz_chargedate","<=",info.getDate("fxyz_chargedateend")));
                filters.add(new QFilter("fxyz_chargedate","<=",info.getDate("fxyz_chargedateend")));
            }
            // An empty org selection adds no condition.
            if(info.getDynamicObjectCollection("fxyz_orgseq")!=null&&!info.getDynamicObjectCollection("fxyz_orgseq").isEmpty()) {
            	Set<Long> orgs = new HashSet<Long>();
            	for(DynamicObject orgseq : info.getDynamicObjectCollection("fxyz_orgseq")) {
            		orgs.add(orgseq.getLong("id"));
            	}
            	qfilters3.add(new QFilter("org","in",orgs));
                filters.add(new QFilter("org","in",orgs));
            }
            // With no matched entity number, the final filter keeps only rows whose joined entity
            // number is null.
            if(entitynumbers.size()>0) {
            	filters.add(new QFilter("fxyz_entitynumber","in",entitynumbers));
            }else {
            	filters.add(new QFilter("fxyz_entitynumber","is null",null));
            }
            // billnos is non-empty whenever entitynumbers is, since both are filled together.
            // Every bill query below uses this same condition list.
            qfilters3.add(new QFilter("billno","in",billnos));
            Collection<Object[]> coll = new ArrayList<Object[]>();
            for(String entitynumber : entitynumbers) {
                // Each matched entity number is queried as its own entity with one field list, so
                // every such entity must carry these fields.
                DataSet obj = QueryServiceHelper.queryDataSet(algoKey+"3", entitynumber, "id billid,billno,fxyz_contractno,fxyz_status fxyz_contractstatus,fxyz_contractname,fxyz_chargedate,"
                        + "org.name fxyz_orgname,fxyz_totalamount,createtime fxyz_initiationtime,org", qfilters3.toArray(new QFilter[0]), null);
                for (Row row : obj) {
                    // Slot order must match the column names and types passed to createEmptyData.
                    // For example, billid is read as a string and org as a long.
                    Object[] tempData = new Object[10];
                    tempData[0] = row.getString("billid");
                    tempData[1] = row.getString("billno");
                    tempData[2] = row.getString("fxyz_contractno");
                    tempData[3] = row.getString("fxyz_contractstatus");
                    tempData[4] = row.getDate("fxyz_chargedate");
                    tempData[5] = row.getString("fxyz_contractname");
                    tempData[6] = row.getString("fxyz_orgname");
                    tempData[7] = row.getBigDecimal("fxyz_totalamount");
                    tempData[8] = row.getDate("fxyz_initiationtime");
                    tempData[9] = row.getLong("org");
                    coll.add(tempData);
                }
            }
            // Turns the collected rows into a dataset so they can be joined. With no rows the set
            // is empty and the join adds nothing.
            DataSet ds2 = createEmptyData(coll, 
                    new String[] { 
                    		"billid",
                            "billno",
                            "fxyz_contractno",
                            "fxyz_contractstatus",
                            "fxyz_chargedate",
                            "fxyz_contractname",
                            "fxyz_orgname",
                            "fxyz_totalamount",
                            "fxyz_initiationtime",
                            "org"}, 
                    new DataType[] { 
                    		DataType.StringType,
                    		DataType.StringType,
                    		DataType.StringType,
                    		DataType.StringType,
                    		DataType.DateType,
                    		DataType.StringType,
                    		DataType.StringType,
                    		DataType.BigDecimalType,
                    		DataType.DateType,
                    		DataType.LongType
                             }, "billnoinfo");
            // The join is on bill number only, so a log row whose bill number occurs in two loaded
            // entities appears once per match. Bill columns are renamed here, for example billid
            // to fxyz_billid.
            ds = ds.leftJoin(ds2).on("billno", "billno").select(new String[] {
                    "fxyz_approver","fxyz_approvalopinions","fxyz_approstatus","entitynumber fxyz_entitynumber","billno",
                    "fxyz_secclassification","durationinmillis","endtype","startname fxyz_startname","fxyz_approvaltime"
            }, new String[] {
                    "fxyz_contractno","fxyz_contractstatus","fxyz_chargedate","fxyz_contractname","billid fxyz_billid","fxyz_orgname","fxyz_totalamount",
                    "fxyz_initiationtime","org"
            }).finish();     
            // Head filters from the report grid are added after the report's own conditions.
            filters.addAll(queryParam.getFilter().getHeadFilters());
            // Starting from 1=1 lets every condition be prefixed with and. Any condition whose
            // text contains null '' has that fragment rewritten to null followed by a space.
            String filterStr="1=1";
            for (QFilter filter: filters) {
                if (filter.toString().contains("null ''")) {
                    filterStr += " and "+filter.toString().replace("null ''", "null ");
                }else {
                    filterStr += " and "+filter.toString();
                }
            }
            // The filter runs on the joined set, so each condition must name a column of that set,
            // such as fxyz_contractno or org.
            ds = ds.filter(filterStr);
        }
        return ds;
    }
    
    /**
     * Wraps the given rows in a dataset whose columns come from clums and clumTypes, matched by
     * position. The Algo key is the class name with methodname appended, for example the class
     * name followed by billnoinfo.
     */
    public DataSet createEmptyData(Collection<Object[]> coll, String[] clums, DataType[] clumTypes, String methodname){
        RowMeta rowMeta = RowMetaFactory.createRowMeta(clums, clumTypes);
        CollectionInput inputs = new CollectionInput(rowMeta, coll);
        return Algo.create(this.getClass().getName()+methodname)
                    .createDataSet(new Input[] { inputs });
    }
}
