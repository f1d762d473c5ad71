/*
 * Builds the data behind dashboard cards from contract records in fxyz_contractparameter. Each
 * method starts from the shared filter returned by CardDataSourceQueryUtil.getCommonFilterInfo(),
 * runs one DataSet query, groups and sums the rows, and copies them into insertion-ordered maps.
 * The month-series methods turn the charge date into a year-month label and sum per category and
 * label, then fill a fresh map from getMonthMap() for each category. The two ranking methods sort
 * counts in descending order and cut the list short. Four of the six methods narrow the filter to
 * the organisations the current user is permitted to see, and no state is kept between calls.
 */
package lbht.contract.ledgalm.dao.impl;

import java.util.LinkedHashMap;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

import lbht.contract.ledgalm.card.util.CardDataSourceQueryUtil;
import lbht.contract.ledgalm.dao.ICardDataSource;
import lbht.contract.ledgalm.utils.PermissionsInformationUtil;

/**
 * 卡片数据源
 */
public class CardDataSourceImpl implements ICardDataSource {

	/**
	 * 返回结构和数据如下 {“类型”([“月份”] [“个数”] [“月份”] [“个数”]))}
	 */
	@Override
	public LinkedHashMap<String, LinkedHashMap<String, Number>> contractStatisticsCard() {
		LinkedHashMap<String, LinkedHashMap<String, Number>> results = new LinkedHashMap<>();
		QFilter fiter = CardDataSourceQueryUtil.getCommonFilterInfo();

		// The constant column "1 quantity" gives every returned row a count of one, so summing it
		// per group counts contracts.
		DataSet rDataSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "_contractStatisticsCard",
				"fxyz_contractparameter",
				"number,Year(fxyz_chargedate) year,Month(fxyz_chargedate) month,1 quantity,org.name fxyz_orgname,fxyz_sourcesingle.name classificationname",
				fiter.toArray(), null);
		// Year and month are joined without zero padding, so month 5 yields a label ending in
		// "5月", not "05月". This label is the key each row writes into its category's month map.
		rDataSet = rDataSet.select(new String[] { "number",
				"concat(Cast(year as String),'年',Cast(month as String),'月') yearmonth", "quantity", "fxyz_orgname",
				"classificationname" });

		// Sums quantity per classification and year-month pair. The result is then read once to
		// list the distinct classifications, and again through copies for each of them.
		rDataSet = rDataSet.copy().groupBy(new String[] { "classificationname", "yearmonth" }).sum("quantity").finish();
		// Grouping on classification alone, with no aggregate, yields one row per distinct
		// classification to drive the outer loop.
		DataSet rDataSets = rDataSet.copy().groupBy(new String[] { "classificationname" }).finish();
		for (Row rows : rDataSets) {
			// Rows whose classification is null are skipped, so contracts without a source
			// classification do not appear in the result.
			if (rows.getString("classificationname") != null) {
				// Each category gets its own month map, so categories never share entries. Each
				// matching grouped row overwrites the value under its year-month key.
				LinkedHashMap<String, Number> monthAndQty = CardDataSourceQueryUtil.getMonthMap();
				// The grouped set is read through a new copy on every outer pass, so all grouped
				// rows can be scanned again for each classification.
				for (Row row : rDataSet.copy()) {
					if (rows.getString("classificationname").equals(row.getString("classificationname"))) {
						monthAndQty.put(row.getString("yearmonth"), row.getInteger("quantity"));

					}
				}
				results.put(rows.getString("classificationname"), monthAndQty);
			}
		}

		return results;
	}

	/**
	 * 合同每月签约合同总额(万) 数据格式如下 {“公司”([“月份”] [“个数”] [“月份”] [“个数”]))}
	 */
	@Override
	public LinkedHashMap<String, LinkedHashMap<String, Number>> contractAmountStatisticsCard() {
		LinkedHashMap<String, LinkedHashMap<String, Number>> results = new LinkedHashMap<>();
		QFilter fiter = CardDataSourceQueryUtil.getCommonFilterInfo();

		DataSet rDataSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "_contractStatisticsCard",
				"fxyz_contractparameter",
				"number,Year(fxyz_chargedate) year,Month(fxyz_chargedate) month,org.name fxyz_orgname,fxyz_amount",
				fiter.toArray(), null);
		rDataSet = rDataSet.select(new String[] { "number",
				"concat(Cast(year as String),'年',Cast(month as String),'月') yearmonth", "fxyz_orgname",
				"fxyz_amount" });

		// Same shape as contractStatisticsCard, but grouped by organisation name and summing
		// fxyz_amount. Each month value is therefore that organisation's total amount for the
		// month, not a count.
		rDataSet = rDataSet.copy().groupBy(new String[] { "fxyz_orgname", "yearmonth" }).sum("fxyz_amount").finish();
		DataSet rDataSets = rDataSet.copy().groupBy(new String[] { "fxyz_orgname" }).finish();
		for (Row rows : rDataSets) {
			if (rows.getString("fxyz_orgname") != null) {
				LinkedHashMap<String, Number> monthAndQty = CardDataSourceQueryUtil.getMonthMap();
				for (Row row : rDataSet.copy()) {
					if (rows.getString("fxyz_orgname").equals(row.getString("fxyz_orgname"))) {
						// The summed amount is read as a BigDecimal, so the map keeps its exact
						// decimal value.
						monthAndQty.put(row.getString("yearmonth"), row.getBigDecimal("fxyz_amount"));

					}
				}
				results.put(rows.getString("fxyz_orgname"), monthAndQty);
			}
		}

		return results;
	}

	/**
	 * 对象公司签约数量
	 */
	@Override
	public LinkedHashMap<String, LinkedHashMap<String, Number>> contractCompanyContractSignQtyCard() {
		LinkedHashMap<String, LinkedHashMap<String, Number>> results = new LinkedHashMap<>();
		QFilter fiter = CardDataSourceQueryUtil.getCommonFilterInfo();
		// 权限管控
		fiter.and(new QFilter("org", "in", PermissionsInformationUtil
				.getAllPermOrgs(Long.valueOf(RequestContext.get().getCurrUserId()))));
		// 是主合同方
		fiter.and(new QFilter("fxyz_entryentity.fxyz_otherside.fxyz_isthesubject", "=", true));
		// The query pairs each contract with its counterparty entry rows. A contract with several
		// counterparties flagged as subject yields one row, and so one count, per such
		// counterparty.
		DataSet rDataSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "_contractStatisticsCard",
				"fxyz_contractparameter",
				"id,number,org,fxyz_entryentity.fxyz_otherside.name fxyz_othersidename,1 fxyz_number",
				fiter.toArray(), null);
		// Counts rows per counterparty name and sorts them with the largest count first.
		rDataSet = rDataSet.groupBy(new String[] { "fxyz_othersidename" }).sum("fxyz_number").finish()
				.orderBy(new String[] { "fxyz_number desc" });
		LinkedHashMap<String, Number> companyContractSignQty = new LinkedHashMap<>();
		for (Row row : rDataSet) {
			companyContractSignQty.put(row.getString("fxyz_othersidename"), row.getInteger("fxyz_number"));
			// The size check runs after the put, so the loop stops once a 31st name has been
			// added. The map holds at most 31 counterparties, in descending count order.
			if (companyContractSignQty.size() > 30)
				break;
		}
		// A single outer key wraps the ranking, so the result has the same nested shape as the
		// month-series cards.
		results.put("签订数量", companyContractSignQty);
		return results;

	}

	/**
	 * 按合同类型统计
	 */
	@Override
	public LinkedHashMap<String, LinkedHashMap<String, Number>> contractContractTypeStatisticsCard() {
		LinkedHashMap<String, LinkedHashMap<String, Number>> results = new LinkedHashMap<>();
		QFilter fiter = CardDataSourceQueryUtil.getCommonFilterInfo();
		// 权限管控
		fiter.and(new QFilter("org", "in", PermissionsInformationUtil
				.getAllPermOrgs(Long.valueOf(RequestContext.get().getCurrUserId()))));
		DataSet rDataSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "_contractStatisticsCard",
				"fxyz_contractparameter", "id,number,org,fxyz_sourcename.name fxyz_contracttype,1 fxyz_number",
				fiter.toArray(), null);
		// Counts rows per contract type name taken from fxyz_sourcename, largest first. The same
		// cut-off as the counterparty ranking keeps at most 31 types.
		rDataSet = rDataSet.groupBy(new String[] { "fxyz_contracttype" }).sum("fxyz_number").finish()
				.orderBy(new String[] { "fxyz_number desc" });
		LinkedHashMap<String, Number> contractTypeStatistics = new LinkedHashMap<>();
		for (Row row : rDataSet) {
			contractTypeStatistics.put(row.getString("fxyz_contracttype"), row.getInteger("fxyz_number"));
			if (contractTypeStatistics.size() > 30)
				break;
		}
		results.put("类型数量", contractTypeStatistics);
		return results;

	}

	/**
	 * 合同状态分布
	 */
	@Override
	public LinkedHashMap<String, Number> contractStatusDistributionCard() {
		LinkedHashMap<String, Number> results = new LinkedHashMap<>();
		QFilter fiter = CardDataSourceQueryUtil.getCommonFilterInfo();
		// 权限管控
		fiter.and(new QFilter("org", "in", PermissionsInformationUtil
				.getAllPermOrgs(Long.valueOf(RequestContext.get().getCurrUserId()))));
		DataSet rDataSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "_contractStatisticsCard",
				"fxyz_contractparameter", "id,number,org,fxyz_status,1 fxyz_number", fiter.toArray(), null);
		// Yields one row per status code. getContractStatusStr turns each code into the label used
		// as the map key.
		rDataSet = rDataSet.groupBy(new String[] { "fxyz_status" }).sum("fxyz_number").finish();
		for (Row row : rDataSet) {
			results.put(CardDataSourceQueryUtil.getContractStatusStr(row.getString("fxyz_status")),
					row.getInteger("fxyz_number"));
		}
		return results;
	}

	/**
	 * 每月对各状态合同汇总 返回结构和数据如下 { “类型”([“月份”] [“个数”] [“月份”] [“个数”]))}
	 */
	@Override
	public LinkedHashMap<String, LinkedHashMap<String, Number>> contractStatusMonthlyQtyCard() {
		LinkedHashMap<String, LinkedHashMap<String, Number>> results = new LinkedHashMap<>();
		QFilter fiter = CardDataSourceQueryUtil.getCommonFilterInfo();
		// 权限管控
		fiter.and(new QFilter("org", "in", PermissionsInformationUtil
				.getAllPermOrgs(Long.valueOf(RequestContext.get().getCurrUserId()))));

		DataSet rDataSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "_contractStatisticsCard",
				"fxyz_contractparameter",
				"id,number,org,fxyz_status,Year(fxyz_chargedate) year,Month(fxyz_chargedate) month,1 fxyz_number",
				fiter.toArray(), null);
		rDataSet = rDataSet.select(new String[] { "number",
				"concat(Cast(year as String),'年',Cast(month as String),'月') yearmonth", "fxyz_status",
				"fxyz_number" });
		rDataSet = rDataSet.copy().groupBy(new String[] { "fxyz_status", "yearmonth" }).sum("fxyz_number").finish();
		DataSet rDataSets = rDataSet.copy().groupBy(new String[] { "fxyz_status" }).finish();
		for (Row rows : rDataSets) {
			LinkedHashMap<String, Number> monthAndQty = CardDataSourceQueryUtil.getMonthMap();
			for (Row row : rDataSet.copy()) {
				if (row.getString("fxyz_status").equals(rows.getString("fxyz_status"))) {
					monthAndQty.put(row.getString("yearmonth"), row.getInteger("fxyz_number"));
				}
			}
			// Status codes become labels only when used as the outer key. The matching inside the
			// loop compares the raw codes.
			results.put(CardDataSourceQueryUtil.getContractStatusStr(rows.getString("fxyz_status")), monthAndQty);
		}
		return results;
	}

}
