/*
 * Supplies the rows of the contract statistics report from fxyz_contractrptdata. Each filter field
 * that is set adds one condition, and a party flagged fxyz_isthesubject is always required. Users
 * without a perm_superuser record see only records whose fxyz_org is their main org or one of its
 * superiors. The rows are grouped by party, the three type levels, category, nature, status,
 * creator and buyer, and the head filters are applied last to the grouped columns.
 */
package lbht.contract.ledgalm.report;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;

/**
 * 合同统计报表
 *
 * */
public class ContractDetailsRptListPlugin extends AbstractReportListDataPlugin {
	@Override
	public DataSet query(ReportQueryParam queryParam, Object extraParam) throws Throwable {
		FilterInfo info = queryParam.getFilter();
		List<QFilter> qfilters = new ArrayList<QFilter>();
		if (info.getDynamicObject("fxyz_partyseq") != null) {//乙方
			qfilters.add(new QFilter("fxyz_othersideentry.fxyz_party", "=", info.getDynamicObject("fxyz_partyseq").get("id")));
		}
		if (info.getDynamicObject("fxyz_contracttypesseq") != null) {//合同类别
			// Category and business object are the grandparent and parent of fxyz_types, so the
			// three type pickers filter the same field at three depths.
			qfilters.add(new QFilter("fxyz_types.parent.parent", "=", info.getDynamicObject("fxyz_contracttypesseq").get("id")));
		}
		if (info.getDynamicObject("fxyz_businessobjectseq") != null) {//业务对象
			qfilters.add(new QFilter("fxyz_types.parent", "=", info.getDynamicObject("fxyz_businessobjectseq").get("id")));
		}
		if (info.getDynamicObject("fxyz_typesseq") != null) {//合同类型
			qfilters.add(new QFilter("fxyz_types", "=", info.getDynamicObject("fxyz_typesseq").get("id")));
		}
		if (info.getDynamicObject("fxyz_creatorseq") != null) {//创建人
			qfilters.add(new QFilter("creator", "=", info.getDynamicObject("fxyz_creatorseq").get("id")));
		}
		if (info.getDynamicObject("fxyz_buyerseq") != null) {
			qfilters.add(new QFilter("fxyz_buyer", "=", info.getDynamicObject("fxyz_buyerseq").get("id")));
		}
		if (!StringUtils.isBlank(info.getString("fxyz_masterslaveseq")))//合同性质
			qfilters.add(new QFilter("fxyz_masterslave", "=", info.getString("fxyz_masterslaveseq")));
		if (!StringUtils.isBlank(info.getString("fxyz_statusseq")))//合同状态
			qfilters.add(new QFilter("fxyz_status", "=", info.getString("fxyz_statusseq")));
		qfilters.add(new QFilter("fxyz_othersideentry.fxyz_party.fxyz_isthesubject", "=", true));
		Long userId = RequestContext.get().getCurrUserId();
		boolean flag = QueryServiceHelper.exists("perm_superuser",
				new QFilter[] { new QFilter("user", "=", userId) });
		if (!flag) {
			Long orgId = UserServiceHelper.getUserMainOrgId(userId);
			// The org list holds the main org's superiors plus the main org itself.
			List<Long> parentIds = OrgUnitServiceHelper.getAllSuperiorOrgs("01", orgId);
			parentIds.add(orgId);
			qfilters.add(new QFilter("fxyz_org", "in", parentIds));
		}
		String algoKey = this.getClass().getName() + "."
				+ Thread.currentThread().getStackTrace()[1].getMethodName();
		// billno is read twice: as fxyz_fids, to be concatenated, and as fxyz_contractnum, to be
		// counted.
		DataSet ds = QueryServiceHelper.queryDataSet(algoKey, "fxyz_contractrptdata",
				"billno fxyz_fids,"
		        + "fxyz_othersideentry.fxyz_party.name fxyz_party,"
				+ "fxyz_types.parent.parent.name fxyz_contracttypes,"
				+ "fxyz_types.parent.name fxyz_businessobject,"
				+ "fxyz_types.name fxyz_types,fxyz_category.name fxyz_category,billno fxyz_contractnum,"
				+ "fxyz_totalamount fxyz_amount,fxyz_masterslave,fxyz_subcontractnum,fxyz_status,creator.name fxyz_creator"
				+ ",fxyz_buyer.name fxyz_buyer",
				qfilters.toArray(new QFilter[0]), null);
		// In each group, the count of bill number rows becomes the contract count and fxyz_fids
		// becomes the concatenated bill numbers. A bill read into more than one row of a group is
		// counted once per row, and the form plugin later removes those repeats.
		ds = ds
				.groupBy(new String[] { "fxyz_party", "fxyz_contracttypes", "fxyz_businessobject", "fxyz_types",
						"fxyz_category" ,"fxyz_masterslave","fxyz_status","fxyz_creator","fxyz_buyer"})
				.count("fxyz_contractnum").sum("fxyz_subcontractnum").sum("fxyz_amount").groupConcat("fxyz_fids").finish();
		// Head filters run after grouping, so they can only name grouped or aggregated columns.
		// Text containing null '' is rewritten to null followed by a space before it is appended.
		String filterStr = "1=1";
		for (QFilter filter : queryParam.getFilter().getHeadFilters()) {
			if (filter.toString().contains("null ''")) {
				filterStr += " and " + filter.toString().replace("null ''", "null ");
				continue;
			}
			filterStr += " and " + filter.toString();
		}
		ds = ds.filter(filterStr);
		return ds;
	}
}
