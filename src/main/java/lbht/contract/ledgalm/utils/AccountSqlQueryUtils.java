/*
 * Static helpers over the contract ledger entity fxyz_contractparameter and the entities around
 * it. The status-changing methods load records, set fxyz_status and related fields, and write them
 * with SaveServiceHelper.update. Some also update the source bill, whose entity is named by
 * fxyz_identification and whose number is fxyz_billno. The statistic methods take the current
 * year's first and last day from DateUtil as an inclusive range. They either group amounts by
 * organisation into DoubleSummaryStatistics or return a map whose single "all" key holds a row
 * count. The remaining methods are single lookups on users, attachments, due-day settings, portal
 * groups and organisations.
 */
package lbht.contract.ledgalm.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.DoubleSummaryStatistics;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.PermissionService;
import kd.bos.service.DispatchService;
import kd.bos.service.ServiceFactory;
import kd.bos.service.lookup.ServiceLookup;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 查询
 */
public class AccountSqlQueryUtils {

    /**
     * id must parse as a long, or Long.valueOf throws NumberFormatException. The contract number
     * comes back under the alias contractno.
     */
    public static DynamicObject queryAccount(String id) {
        return QueryServiceHelper.queryOne("fxyz_contractparameter", "fxyz_contractno contractno,fxyz_identification,fxyz_billno,status,fxyz_delidatee,fxyz_status", new QFilter[]{new QFilter("id", "=", Long.valueOf(id))});
    }

    /**
     * Uses the BOTP tracker to find the source bills of the bill billids in entityNumber. It keeps
     * only those of entity tarentityNumber and sets fxyz_status on each. Every source bill is
     * loaded and saved in its own call, and ids that no longer load are skipped.
     */
    public static void findSourceBills(String entityNumber,Long billids,String tarentityNumber,String fxyz_status){
        Map<String, HashSet<Long>> srcBills = BFTrackerServiceHelper.findSourceBills(entityNumber, new Long[]{billids});
        Set<Long> srcBillIds =new HashSet<>();
        // Because the set starts empty, a tracker result without tarentityNumber leaves nothing to
        // update.
        if (srcBills.containsKey(tarentityNumber)){
            srcBillIds=srcBills.get(tarentityNumber);
        }
        if (!srcBillIds.isEmpty()){
            for (Long srcBillId:srcBillIds){
                DynamicObject srcBill = BusinessDataServiceHelper.loadSingle(srcBillId, tarentityNumber);
                if (srcBill!=null){
                    srcBill.set("fxyz_status",fxyz_status);
                    SaveServiceHelper.update(srcBill);
                }
            }
        }
    }
    /**
     * Unlike queryAccount, id goes into the filter as a string, and only the phone field is read.
     */
    public static DynamicObject queryBosUser(String id) {
        return QueryServiceHelper.queryOne("bos_user", "phone", new QFilter[]{new QFilter("id", "=", id)});
    }

    /**
     * 查询档案借阅流程
     */
    public static List<DynamicObject> queryDAJYLC(String contractno) {

        // Returns at most the newest row: rows are sorted by createtime descending and limited to
        // one, with fxyz_accessmethod fixed to "1".
        return QueryServiceHelper.query(
                "fxyz_fileborrowprocess",
                "id,fxyz_borrowreason",
                new QFilter[]{
                        new QFilter("fxyz_contractno", "=", contractno)
                                .and(new QFilter("fxyz_accessmethod", "=", "1"))
                },
                "createtime DESC", 1);
    }

    /**
     * identification is the entity number of a bill type; the bill is matched by billno and only
     * its id is read. queryFJ uses this to turn a bill number into a primary key.
     */
    public static DynamicObject billView(String identification, String billno) {
        return QueryServiceHelper.queryOne(identification, "id", new QFilter[]{
                new QFilter("billno", "=", billno)
        });
    }

    /**
     * 归档合同
     */
    public static String archivedAllContract(Long contractId) {
        // This constant is the only non-null return value; the records below are written with
        // status B.
        String currentStatus = "G";
        // Slot 0 holds the ledger row and slot 1 the linked source bill. Both go through one
        // update call, or slot 0 alone when no source bill is found.
        DynamicObject[] datas = new DynamicObject[2];
        //合同台账
        datas[0] = BusinessDataServiceHelper.loadSingle(contractId, "fxyz_contractparameter",
                "id,fxyz_status,fxyz_identification,fxyz_is_archive,fxyz_billno,fxyz_archive_user");
        // An unknown contractId ends here with null, before anything is changed or saved.
        if (null == datas[0]) {
            return null;
        }
        //已归档
        datas[0].set("fxyz_status", "B");
        //是否归档
        datas[0].set("fxyz_is_archive", true);
        //归档人
        datas[0].set("fxyz_archive_user", BusinessDataServiceHelper.loadSingle(Long.valueOf(RequestContext.get().getCurrUserId())
                , "bos_user"));

        //关联原始单据
        String identification = datas[0].getString("fxyz_identification");
        // fxyz_identification names the source bill's entity and fxyz_billno its number. An empty
        // identification skips the lookup.
        if (!StringUtils.isEmpty(identification)) {
            datas[1] = BusinessDataServiceHelper.loadSingle(
                    identification, "id,fxyz_status",
                    new QFilter("billno", "=", datas[0].getString("fxyz_billno")).toArray());
            if (null != datas[1]) {
                datas[1].set("fxyz_status", "B");
            }
        }
        SaveServiceHelper.update(null == datas[1] ? new DynamicObject[]{datas[0]} : datas);

        return currentStatus;
    }

    /**
     * Archives ledger row id. If the row's fxyz_status is not C, the method returns a refusal
     * message. Otherwise it moves every other D-status row with the same contract number and
     * identification to E. It then fills an empty fxyz_delidates with today and sets the row to G.
     * Finally the source bills matching billno get status D and the row's end date. Each group is
     * saved with its own update call, in that order.
     */
    public static String queryReportingBySubCenter(String identification, String billno, String id, String contractno) {
        //当前合同
        DynamicObject[] dynamicObject = BusinessDataServiceHelper.load("fxyz_contractparameter", "id,fxyz_delidates,status,fxyz_status", new QFilter[]{new QFilter("id", "=", id)});
        //同合同编号、同来源单据的其他D状态合同
        DynamicObject[] updateStatus = BusinessDataServiceHelper.load("fxyz_contractparameter", "id,fxyz_delidates,status,fxyz_status", new QFilter[]{
                new QFilter("fxyz_contractno", "=", contractno)
                        .and(new QFilter("fxyz_identification", "=", identification))
                        .and(new QFilter("fxyz_status", "=", "D"))
                        .and(new QFilter("id", "!=", id))});
        // Formatting today as yyyy-MM-dd and parsing it back gives today's date at midnight, so
        // stored end dates carry no time of day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date datef = sdf.parse(sdf.format(new Date()));
            // If no row has this id, no update runs and the success text is still returned.
            if (dynamicObject != null && dynamicObject.length > 0) {
                for (DynamicObject contract : dynamicObject) {
                    //只有已审核数据才能归档
                    if (!contract.getString("fxyz_status").equals("C")) {
                        return "已审核数据才可归档";
                    }
                    //其他同编号合同状态改为E
                    if (updateStatus != null && updateStatus.length > 0) {
                        for (DynamicObject ybg : updateStatus) {
                            ybg.set("fxyz_status", "E");
                        }
                        SaveServiceHelper.update(updateStatus);
                    }
                    //终止时间
                    Date delidates = contract.getDate("fxyz_delidates");
                    // delidates keeps the value read before the fill-in. When it is null, the
                    // source bills below also get today's date rather than some other end date.
                    if (delidates == null) {
                        contract.set("fxyz_delidates", datef);
                    }

                    contract.set("fxyz_status", "G");
                    // The whole loaded array is saved, not only the current element.
                    SaveServiceHelper.update(dynamicObject);
                    //关联合同
                    DynamicObject[] datasetList = BusinessDataServiceHelper.load(identification, "id,fxyz_delidates,fxyz_status", new QFilter[]{new QFilter("billno", "=", billno)});
                    if (datasetList != null && datasetList.length > 0) {
                        for (DynamicObject data : datasetList) {
                            //判断 有没有终止时间，没有直接赋值，有的话，就是当前终止时间
                            if (delidates == null) {
                                data.set("fxyz_delidates", datef);
                            } else {
                                data.set("fxyz_delidates", delidates);
                            }
                            // The source bills get D while the ledger row itself was given G.
                            data.set("fxyz_status", "D");
                        }
                        SaveServiceHelper.update(datasetList);
                    }
                }
            }
            return "合同归档成功";
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "合同归档成功";
    }

    /**
     * Sets fxyz_status to D on every ledger row whose id is in pkList and saves them in one
     * update. Ids with no row are ignored, and an empty load saves nothing.
     */
    public static void queryJZHTGB(List<Object> pkList) {
        DynamicObject[] dynamicObject = BusinessDataServiceHelper.load("fxyz_contractparameter", "fxyz_status,status"
                , new QFilter[]{new QFilter("id", "in", pkList)});
        if (dynamicObject != null && dynamicObject.length > 0) {
            for (DynamicObject contract : dynamicObject) {
                //状态改为D
                contract.set("fxyz_status", "D");
            }
            SaveServiceHelper.update(dynamicObject);
        }
    }

    /**
     * 查询单据附件，isPkId为true时按主键查询，否则按单据编号查询
     */
    public static DynamicObjectCollection queryFJ(String pkIdOrBillno, String formId, Boolean isPkId) {
        // A null isPkId throws on unboxing. A bill number that is not found matches no attachment.
        QFilter filters = new QFilter("FBillType", "=", formId);
        // FBillType holds the form id and FInterID the bill's primary key as text. When isPkId is
        // false, the bill number is first resolved to an id through billView.
        if (isPkId) {
            filters.and(new QFilter("FInterID", "=", pkIdOrBillno));
        } else {
            DynamicObject billView = billView(formId, pkIdOrBillno);
            if (billView != null) {
                String id = billView.getString("id");
                filters.and(new QFilter("FInterID", "=", id));
            } else {
                filters.and(new QFilter("FInterID", "=", ""));
            }
        }
        // Attachments come back newest first, by fcreatetime.
        return QueryServiceHelper.query("bos_attachment",
                "id,FaliasFileName,FFileId,fcreatetime,FExtName", filters.toArray(), "fcreatetime desc");
    }

    /**
     * 按合同分类查询到期天数
     *
     * @param category 合同分类
     */
    public static int queryDQTS(String category) {
        // Returns 0 when no audited (status C) and enabled due-days record matches the category
        // number. When several match, fxyz_days is taken from the first row the query returns.
        int day = 0;
        List<DynamicObject> dynamicObject = QueryServiceHelper.query("fxyz_duedays"
                , "fxyz_days"
                , new QFilter[]{new QFilter("fxyz_category.number", "=", category)
                .and(new QFilter("status", "=", "C"))
                .and(new QFilter("enable", "=", "1"))
        });
        if (dynamicObject.size() > 0) {
            day = dynamicObject.get(0).getInt("fxyz_days");
        }
        return day;
    }


    /**
     * 当前用户的查看权限过滤条件，超级管理员不限制
     */
    private static QFilter getPermissionFilter() {
        // The "1 = 1" seed is returned unchanged for a super user, so callers can always AND the
        // result onto their own filter.
        QFilter permissionFilter = QFilter.of("1 = 1");
        DispatchService service = (DispatchService) ServiceLookup.lookup(DispatchService.class, "base");
        // isSuperUser is called by name through the base DispatchService with the current user id,
        // and its result is cast to Boolean.
        Boolean isAdmin = (Boolean) service.invoke("kd.bos.service.ServiceFactory", "PermissionService", "isSuperUser", new Object[]{RequestContext.get().getCurrUserId()});

        if (!isAdmin) {
            // For other users, the filter starts from the view operation rule of
            // fxyz_contractparameter in app fxyz_ledgalm. It is then narrowed either to the user's
            // permitted orgs or to rows the user created.
            permissionFilter = ServiceFactory.getService(PermissionService.class).getOperationRuleFilter("fxyz_ledgalm", "fxyz_contractparameter", "view", new StringBuilder());
            List<Long> hasPermOrgIds = (List<Long>) service.invoke("kd.bos.service.ServiceFactory", "PermissionService",
                    "getUserOrgs", new Object[]{RequestContext.get().getCurrUserId()});
            //有权限组织时按组织过滤，否则只看自己创建的
            if (0 != hasPermOrgIds.size()) {
                permissionFilter.and(new QFilter("org.id", "in", hasPermOrgIds));
            } else {
                permissionFilter.and(new QFilter("creator.id", "=", Long.valueOf(RequestContext.get().getCurrUserId())));
            }
        }
        return permissionFilter;
    }

    /**
     * 统计已签订合同本年坐标量
     */
    public static Map<String, DoubleSummaryStatistics> queryAnnualContract() {
        // The year comes from the current date, and DateUtil gives its first and last day as
        // formatted strings. These form an inclusive fxyz_chargedate range; every statistic method
        // below builds its range the same way.
        SimpleDateFormat f = new SimpleDateFormat("yyyy");
        String sDate = f.format(new Date());
        int i = Integer.parseInt(sDate);
        String currYearFirst = DateUtil.formatDate(DateUtil.getYearFirst(i));
        String currYearLast = DateUtil.formatDate(DateUtil.getYearLast(i));
        // Rows with status D, E or H are excluded. Among the statistic methods, only this one also
        // ANDs getPermissionFilter, so only its totals depend on the current user's rights.
        QFilter filters = new QFilter("fxyz_status", "!=", "D");
        filters.and(new QFilter("fxyz_status", "!=", "E"));
        filters.and(new QFilter("fxyz_status", "!=", "H"));
        filters.and(new QFilter("fxyz_chargedate", ">=", currYearFirst));
        filters.and(new QFilter("fxyz_chargedate", "<=", currYearLast));
        // 权限控制
        filters.and(getPermissionFilter());

        List<DynamicObject> dynamicObject = QueryServiceHelper.query("fxyz_contractparameter", "org,fxyz_amount,number,fxyz_status", filters.toArray());
        if (dynamicObject.size() > 0) {
            // Rows are grouped by the string value of org, and each fxyz_amount is parsed as a
            // double. Each entry holds count, sum, min, max and average for one org; amounts 100
            // and 300 in one org give count 2, sum 400 and average 200.
            return dynamicObject.stream().collect(Collectors.groupingBy(t -> t.getString("org"),
                    Collectors.summarizingDouble(t -> Double.parseDouble(t.getString("fxyz_amount")))));
        }
        // With no rows, an empty HashMap is returned.
        return new HashMap<String, DoubleSummaryStatistics>();
    }


    /**
     * 统计本年状态为G的合同金额
     */
    public static Map<String, DoubleSummaryStatistics> queryExecutingContract() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy");
        String sDate = f.format(new Date());
        int i = Integer.parseInt(sDate);
        String currYearFirst = DateUtil.formatDate(DateUtil.getYearFirst(i));
        String currYearLast = DateUtil.formatDate(DateUtil.getYearLast(i));
        // Counts only status G rows of the year. It groups by org.name instead of the org id and
        // applies no permission filter.
        QFilter filters = new QFilter("fxyz_status", "=", "G");
        filters.and(new QFilter("fxyz_chargedate", ">=", currYearFirst));
        filters.and(new QFilter("fxyz_chargedate", "<=", currYearLast));
        List<DynamicObject> dynamicObject = QueryServiceHelper.query("fxyz_contractparameter", "org.name,fxyz_amount,fxyz_chargedate", filters.toArray());
        if (dynamicObject.size() > 0) {
            return dynamicObject.stream().collect(Collectors.groupingBy(t -> t.getString("org.name"),
                    Collectors.summarizingDouble(t -> Double.parseDouble(t.getString("fxyz_amount")))));
        }
        return new HashMap<String, DoubleSummaryStatistics>();
    }

    /**
     * 统计常规经营已签订合同本年坐标量
     */
    public static Map<String, DoubleSummaryStatistics> queryYearRuleOperateContract() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy");
        String sDate = f.format(new Date());
        int i = Integer.parseInt(sDate);
        String currYearFirst = DateUtil.formatDate(DateUtil.getYearFirst(i));
        String currYearLast = DateUtil.formatDate(DateUtil.getYearLast(i));
        QFilter filters = new QFilter("fxyz_status", "!=", "D");
        filters.and(new QFilter("fxyz_status", "!=", "E"));
        filters.and(new QFilter("fxyz_status", "!=", "H"));
        // The category is matched by its display name, so only rows whose category carries exactly
        // this name are counted.
        filters.and(new QFilter("fxyz_contractcategory.name", "=", "经常性经营合同"));
        filters.and(new QFilter("fxyz_chargedate", ">=", currYearFirst));
        filters.and(new QFilter("fxyz_chargedate", "<=", currYearLast));

        List<DynamicObject> dynamicObject = QueryServiceHelper.query("fxyz_contractparameter", "org.name,fxyz_amount", filters.toArray());
        if (dynamicObject.size() > 0) {
            return dynamicObject.stream().collect(Collectors.groupingBy(t -> t.getString("org.name"),
                    Collectors.summarizingDouble(t -> Double.parseDouble(t.getString("fxyz_amount")))));
        }
        return new HashMap<String, DoubleSummaryStatistics>();
    }


    /**
     * 统计往来单位总量
     */
    public static Map<String, Long> queryOthersideContract() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy");
        String sDate = f.format(new Date());
        int i = Integer.parseInt(sDate);
        String currYearFirst = DateUtil.formatDate(DateUtil.getYearFirst(i));
        String currYearLast = DateUtil.formatDate(DateUtil.getYearLast(i));
        // Counting uses createtime for the year range instead of a charge date.
        QFilter filters = new QFilter("status", "=", "C"); //已审核
        filters.and(new QFilter("enable", "!=", "0"));  //已启用
        filters.and(new QFilter("createtime", ">=", currYearFirst));
        filters.and(new QFilter("createtime", "<=", currYearLast));

        // Only the array length is used; the count goes under the single key "all", and zero
        // matches give 0.
        DynamicObject[] dynamicObject = BusinessDataServiceHelper.load("fxyz_otherside", "id", filters.toArray());
        Map<String, Long> totalSum = new HashMap<>();
        totalSum.put("all", Long.valueOf(dynamicObject.length));
        return totalSum;
    }

    /**
     * 统计等外相对方数量
     */
    public static Map<String, Long> queryDPXDFS() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy");
        String sDate = f.format(new Date());
        int i = Integer.parseInt(sDate);
        String currYearFirst = DateUtil.formatDate(DateUtil.getYearFirst(i));
        String currYearLast = DateUtil.formatDate(DateUtil.getYearLast(i));
        QFilter filters = new QFilter("status", "=", "C"); //已审核
        filters.and(new QFilter("enable", "!=", "0"));  //已启用
        filters.and(new QFilter("fxyz_rating", "=", "4"));  //等外相对方
        filters.and(new QFilter("createtime", ">=", currYearFirst));
        filters.and(new QFilter("createtime", "<=", currYearLast));

        // Same count as queryOthersideContract, narrowed by the fxyz_rating condition.
        DynamicObject[] dynamicObject = BusinessDataServiceHelper.load("fxyz_otherside", "id", filters.toArray());
        Map<String, Long> totalSum = new HashMap<>();
        totalSum.put("all", Long.valueOf(dynamicObject.length));
        return totalSum;
    }

    /**
     * 统计本年案件状态为D的案件数量
     */
    public static Map<String, Long> queryYJCaseDisputeContract() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy");
        String sDate = f.format(new Date());
        int i = Integer.parseInt(sDate);
        String currYearFirst = DateUtil.formatDate(DateUtil.getYearFirst(i));
        String currYearLast = DateUtil.formatDate(DateUtil.getYearLast(i));
        // Selects cases with fxyz_casestatus D whose fxyz_handlingdate falls in the current year.
        // Only the row count is returned, under "all".
        QFilter filters = new QFilter("fxyz_casestatus", "=", "D");
        filters.and(new QFilter("fxyz_handlingdate", ">=", currYearFirst));
        filters.and(new QFilter("fxyz_handlingdate", "<=", currYearLast));

        List<DynamicObject> dynamicObject = QueryServiceHelper.query("fxyz_casemanagement", "fxyz_type,fxyz_amountinvolved", filters.toArray());
        Map<String, Long> totalSum = new HashMap<>();
        totalSum.put("all", Long.valueOf(dynamicObject.size()));
        return totalSum;
    }

    /**
     * 统计本年案件状态不为D的案件数量
     */
    public static Map<String, Long> queryWJCaseDisputeContract() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy");
        String sDate = f.format(new Date());
        int i = Integer.parseInt(sDate);
        String currYearFirst = DateUtil.formatDate(DateUtil.getYearFirst(i));
        String currYearLast = DateUtil.formatDate(DateUtil.getYearLast(i));
        // Mirrors queryYJCaseDisputeContract over the same date range but keeps statuses other
        // than D.
        QFilter filters = new QFilter("fxyz_casestatus", "!=", "D");
        filters.and(new QFilter("fxyz_handlingdate", ">=", currYearFirst));
        filters.and(new QFilter("fxyz_handlingdate", "<=", currYearLast));

        List<DynamicObject> dynamicObject = QueryServiceHelper.query("fxyz_casemanagement", "fxyz_type,fxyz_casestatus", filters.toArray());
        Map<String, Long> totalSum = new HashMap<>();
        totalSum.put("all", Long.valueOf(dynamicObject.size()));
        return totalSum;
    }

    /**
     * Returns the portal group ids linked to userId, each under the alias groupid.
     */
    public static List<DynamicObject> queryAuth(long userId) {
        QFilter filters = new QFilter("user", "=", userId);
        return QueryServiceHelper.query("portal_group_user_rel", "group.id groupid", filters.toArray());
    }

    public static List<DynamicObject> querySchemeGroup() {
        // Reads id, name, number and description of the portal scheme groups, passing a filter
        // array whose only entry is null.
        return QueryServiceHelper.query("portal_scheme_group", "id,name,number,description", new QFilter[]{null});
    }

    /**
     * 二级组织
     */
    public static List<Object> queryTowOrg() {
        // Each Long org id returned for level 2 is turned into its string form, so the
        // List<Object> holds String values.
        List<Long> divisionIds = OrgUnitServiceHelper.getOrgByLevel("01", 2, false, false);
        return divisionIds.stream().map(y -> String.valueOf(y)).collect(Collectors.toList());
    }

    public static List<Object> queryOrgId() {
        // Only enabled orgs in status C are loaded. Each id is returned as a string, matching the
        // form queryTowOrg gives.
        DynamicObject[] orgList = BusinessDataServiceHelper.
                load("bos_org", "id,structure.viewparent,structure.fullname",
                        new QFilter[]{new QFilter("enable", "=", "1").and(new QFilter("status", "=", "C"))});
        return Arrays.asList(orgList).stream().map(y -> String.valueOf(y.get("id"))).collect(Collectors.toList());
    }

}
