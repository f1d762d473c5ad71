/*
 * Builds a department analysis page: for each department key in BookConstant.KEY_DEPARTMENTS it
 * fills two bar charts (contract amounts by class and by category) and a case pie chart, and opens
 * records from two bill lists. afterCreateNewData runs the queries and draws the first view of
 * every chart, while registerListener hooks the controls so that click and hyperLinkClick are
 * called. Each bar chart keeps its drill level in the page cache under its own key, either "root"
 * or "child". A click on a chart at "root" drills down, and the next click on it restores the root
 * view. The pie chart keeps no cached state and picks its view from the clicked name alone.
 */
package lbht.contract.ledgalm.formplugin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.JoinType;
import kd.bos.algo.Row;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.ShowType;
import kd.bos.form.chart.HistogramChart;
import kd.bos.form.chart.PieChart;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ChartClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

import lbht.contract.ledgalm.common.BookConstant;
import lbht.contract.ledgalm.utils.BarChartUtil;
import lbht.contract.ledgalm.utils.PieChartUtil;
import lbht.contract.ledgalm.utils.SelectionUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * 部门分析
 */

public class DepartmentAnalysisDataShowPlugin extends AbstractFormPlugin implements ClickListener, HyperLinkClickListener {

	/**
	 * 默认的AlgoKey
	 */
	public static String KEY_ALGO = DepartmentAnalysisDataShowPlugin.class.getSimpleName();

	/**
	 * 条形图颜色
	 */
	public static String[] sBarColors = new String[] {"red", "blue", "green", "orange", "black"};

	/**
	 * Hooks five controls per department. The handlers expect each key to be a base prefix, an
	 * underscore and the department: click dispatches on the prefix, and the show methods strip
	 * prefix plus underscore to find the department again.
	 */
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);

		for (int i = 0; i < BookConstant.KEY_DEPARTMENTS.length; i++) {
			//合同分类统计
			HistogramChart histogramChart = this.getControl(SelectionUtil.addSignal("fxyz_bc_contract_claz",BookConstant.KEY_DEPARTMENTS[i],"_"));
			histogramChart.addClickListener(this);
			//合同类型统计
			histogramChart = this.getControl(SelectionUtil.addSignal("fxyz_bc_contract_type",BookConstant.KEY_DEPARTMENTS[i],"_"));
			histogramChart.addClickListener(this);

			//合同案件统计
			PieChart pieChart = this.getControl(SelectionUtil.addSignal("fxyz_pc_case",BookConstant.KEY_DEPARTMENTS[i],"_"));
			pieChart.addClickListener(this);

			// 合同列表
			BillList contractBillList = this.getView().getControl(SelectionUtil.addSignal("fxyz_bl_contract",BookConstant.KEY_DEPARTMENTS[i],"_"));
			contractBillList.addHyperClickListener(this);

			BillList caseBillList = this.getView().getControl(SelectionUtil.addSignal("fxyz_bl_case",BookConstant.KEY_DEPARTMENTS[i],"_"));
			caseBillList.addHyperClickListener(this);
		}
	}


	/**
	 * The type query runs once and is copied for each department, because iterating a DataSet
	 * consumes it. The contract query runs once per department and is copied twice, once for each
	 * bar chart.
	 */
	@Override
	public void afterCreateNewData(EventObject e) {
		// Only level-2 types with a fxyz_ynumber are kept, since that number is the join key
		// against a contract's fxyz_identification.
		QFilter contractTypeFilter = new QFilter("level","=",2);
		contractTypeFilter = contractTypeFilter.and(new QFilter("fxyz_ynumber","is not null",null));
		DataSet contractTypeDataSet = QueryServiceHelper.queryDataSet(KEY_ALGO,
				"fxyz_types",
				new SelectionUtil(SelectionUtil.point("parent","id")).
						addPoint("parent","name").
						add("fxyz_ynumber").
						toAdd(),
				contractTypeFilter.toArray(),
				"id,parent.id");

		for (int i = 0; i < BookConstant.KEY_DEPARTMENTS.length; i++) {

			// Contracts in status D, E or H are left out. Identification and category must be
			// present so that every row can take part in the join and the category grouping.
			QFilter contractBookFilter = new QFilter("fxyz_status","not in",new String[]{"D","E","H"});
			contractBookFilter = contractBookFilter.and(new QFilter("fxyz_identification","is not null",null));
			contractBookFilter = contractBookFilter.and(new QFilter("fxyz_contractcategory","is not null",null));

			DataSet contractBookDataSet = QueryServiceHelper.queryDataSet(KEY_ALGO,
																		"fxyz_contractparameter",
					new SelectionUtil("fxyz_amount").
							add("fxyz_identification").
							addPoint("fxyz_contractcategory","id").
							addPoint("fxyz_contractcategory","name").
							toAdd(),
					contractBookFilter.toArray(),
					null);

			// 合同分类初始化
			this.initEachContractClass(contractTypeDataSet.copy(),contractBookDataSet.copy(),i);

			// 合同类型初始化
			this.initEachContractCategory(contractBookDataSet.copy(),i);
			// An empty name matches neither 案件 nor 纠纷, so the pie chart starts at the breakdown by
			// case type.
			this.showCaseTypeOrOrg(SelectionUtil.addSignal("fxyz_pc_case",BookConstant.KEY_DEPARTMENTS[i],"_"),"");

			// The copies have been consumed by now, so the source set can be closed.
			contractBookDataSet.close();
		}

		contractTypeDataSet.close();
	}



	/**
	 * 合同分类统计图初始化
	 */
	private void initEachContractClass(DataSet contractTypeDataSet,DataSet contractBookDataSet, int index) {
		// The key is built by plain concatenation, and the page cache entry written below uses the
		// same string.
		HistogramChart histogramChart = this.getControl("fxyz_bc_contract_claz" + "_" + BookConstant.KEY_DEPARTMENTS[index]);

		// Inner join: a contract whose fxyz_identification matches no type's fxyz_ynumber is
		// dropped. The amount comes from the contract side and the parent name and id from the
		// type side.
		DataSet amountDataSet = contractBookDataSet.join(contractTypeDataSet, JoinType.INNER).on("fxyz_identification","fxyz_ynumber")
				.select(
						new String[]{"fxyz_amount"},
						new String[]{SelectionUtil.point("parent","name"), SelectionUtil.point("parent","id")}).finish();

		// One row per parent class. Example: contracts of 100 and 50 that both join to types under
		// parent X give a single bar X = 150.
		DataSet resultDataSet = amountDataSet.groupBy(new String[]{SelectionUtil.point("parent","name"), SelectionUtil.point("parent","id")}).
				sum("fxyz_amount").finish();

		List<String> contractClass = new ArrayList<>();
		List<String> contractClassID = new ArrayList<>();
		List<BigDecimal> contractAmount = new ArrayList<>();

		while (resultDataSet.hasNext()){
			Row row = resultDataSet.next();
			contractClass.add(row.getString(SelectionUtil.point("parent","name")));
			contractClassID.add(row.getString(SelectionUtil.point("parent","name")));
			contractAmount.add(row.getBigDecimal("fxyz_amount"));
		}

		new BarChartUtil(histogramChart).createNewMultipyColorBar(contractClass,contractClassID,contractAmount,sBarColors,"","元");

		resultDataSet.close();
		// Marks the chart as root, so its next click drills into the clicked class.
		this.getPageCache().put("fxyz_bc_contract_claz" + "_" + BookConstant.KEY_DEPARTMENTS[index],"root");
	}


	/**
	 * 合同类型统计图初始化
	 */
	private void initEachContractCategory(DataSet contractBookDataSet, int index){
		HistogramChart histogramChart = this.getControl(SelectionUtil.addSignal("fxyz_bc_contract_type",BookConstant.KEY_DEPARTMENTS[index],"_"));

		// One row per contract category, with the summed fxyz_amount of that category.
		DataSet resultDataSet = contractBookDataSet.groupBy(new String[]{SelectionUtil.point("fxyz_contractcategory","id"), SelectionUtil.point("fxyz_contractcategory","name")}).
				sum("fxyz_amount").
				finish();

		List<String> contractClass = new ArrayList<>();
		List<String> contractClassID = new ArrayList<>();
		List<BigDecimal> contractAmount = new ArrayList<>();

		while (resultDataSet.hasNext()){
			Row row = resultDataSet.next();
			contractClass.add(row.getString(SelectionUtil.point("fxyz_contractcategory","name")));
			contractClassID.add(row.getString(SelectionUtil.point("fxyz_contractcategory","name")));
			contractAmount.add(row.getBigDecimal("fxyz_amount"));
		}

		new BarChartUtil(histogramChart).createNewMultipyColorBar(contractClass,contractClassID,contractAmount,sBarColors,"","元");
		resultDataSet.close();

		// Root state: the next click on this chart drills into organisations for the clicked
		// category.
		this.getPageCache().put("fxyz_bc_contract_type" + "_" + BookConstant.KEY_DEPARTMENTS[index],"root");
	}


	/**
	 * 合同案件统计图初始化
	 */
	private void initEachCase(DataSet caseDataSet,int index){
		// The incoming set is already grouped by fxyz_type. The caller closes it after this method
		// returns.
		PieChart pieChart = this.getControl(SelectionUtil.addSignal("fxyz_pc_case",BookConstant.KEY_DEPARTMENTS[index],"_"));

		List<String> contractClass = new ArrayList<>();
		List<String> contractClassID = new ArrayList<>();
		List<BigDecimal> contractAmount = new ArrayList<>();

		while (caseDataSet.hasNext()){
			Row row = caseDataSet.next();
			// The stored type code is turned into the slice label through
			// BookConstant.CONSTANT_CASE_TYPE.
			contractClass.add(BookConstant.CONSTANT_CASE_TYPE.get(row.getString("fxyz_type")));
			contractAmount.add(row.getBigDecimal("fxyz_amountinvolved"));
		}

		new PieChartUtil(pieChart).createPieSeries("",contractClass,contractAmount,"元");
	}


	@Override
	public void click(EventObject evt) {
		super.click(evt);

		// Dispatch is by key prefix, so the same handler serves every department's copy of each
		// chart.
		String key = ((Control)evt.getSource()).getKey();

		if(key.startsWith("fxyz_bc_contract_claz")){
			//合同分类统计图
			ChartClickEvent e = (ChartClickEvent) evt;
			String typeID = e.getName();

			// A click that carries no bar name is ignored, and the chart and its cached level stay
			// as they are.
			if(StringUtils.isEmpty(typeID)) {
				return;
			}

			this.showContractClassOrType(key,typeID);

		}else if(key.startsWith("fxyz_bc_contract_type")){
			//合同类型统计图
			ChartClickEvent e = (ChartClickEvent) evt;
			String typeID = e.getName();
			if(StringUtils.isEmpty(typeID)) {
				return;
			}

			this.showContractTypeOrOrg(key,typeID);

		}else if(key.startsWith("fxyz_pc_case")){
			//合同案件统计图
			ChartClickEvent e = (ChartClickEvent) evt;
			String typeID = e.getName();

			if(StringUtils.isEmpty(typeID)) {
				return;
			}

			this.showCaseTypeOrOrg(key,typeID);
		}
	}



	/**
	 * 合同分类统计图更新：根级时下钻为所选分类下的合同类型，否则恢复为初始状态
	 * @param chartKey 柱状图Key
	 * @param typeID 点击的分类名称
	 */
	private void showContractClassOrType(String chartKey,String typeID){
		HistogramChart histogramChart = this.getControl(chartKey);
		// Removing the prefix and underscore leaves the department. For example,
		// "fxyz_bc_contract_claz_" followed by a department gives that department.
		String department = chartKey.replace("fxyz_bc_contract_claz" + "_","");
		int index = -1;
		for (int i = 0; i < BookConstant.KEY_DEPARTMENTS.length; i++) {
			if (!department.equals(BookConstant.KEY_DEPARTMENTS[i])) {
				continue;
			}

			index = i;
			break;
		}

		// A key whose remainder is not a known department changes nothing.
		if (-1 == index) {
			return;
		}

		// This cached level decides the branch: "root" drills down, and any other value, including
		// a missing entry, rebuilds the root view.
		String level = this.getPageCache().get("fxyz_bc_contract_claz" + "_" + BookConstant.KEY_DEPARTMENTS[index]);

		QFilter contractTypeFilter = new QFilter("level","=",2);
		contractTypeFilter = contractTypeFilter.and(new QFilter("fxyz_ynumber","is not null",null));
		DataSet contractTypeDataSet = QueryServiceHelper.queryDataSet(KEY_ALGO,
				"fxyz_types",
				new SelectionUtil(SelectionUtil.point("parent","id")).
						addPoint("parent","name").
						add("fxyz_ynumber").
						toAdd(),
				contractTypeFilter.toArray(),
				"id,parent.id");

		if("root".equals(level)){
			// 根级：按所选分类统计其下各合同类型的金额

			QFilter qFilter = new QFilter(SelectionUtil.point("parent","name"),"=",typeID);
			qFilter = qFilter.and(new QFilter("level","=",2));
			qFilter = qFilter.and(new QFilter("fxyz_ynumber","is not null",null));

			// Loads the level-2 child types under the clicked parent name. Each child names,
			// through fxyz_ynumber, the entity that holds its contracts.
			DynamicObject[] childClass = BusinessDataServiceHelper.load(
					"fxyz_types",
					new SelectionUtil("fxyz_ynumber").add("name")
							.add("id")
							.toAdd(),
					qFilter.toArray());

			DataSet resultDataSet = null;

			for (int i = 0; i < childClass.length; i++) {
				// The trimmed fxyz_ynumber is used directly as the entity to query.
				String dataModel = childClass[i].getString("fxyz_ynumber").trim();
				String dataModelName = childClass[i].getString("name");
				String dataModelID = childClass[i].getString("id");

				QFilter itemFilter = new QFilter("fxyz_status","not in",new String[]{"D","E","H"});

				// The child's id and name are selected as literal columns class_id and class_name.
				// Grouping on them collapses each child entity to one row of summed
				// fxyz_totalamount.
				DataSet itemDataSet = QueryServiceHelper.queryDataSet(KEY_ALGO,
								dataModel,
								new SelectionUtil("billno").
										add(SelectionUtil.addSignal("'","' AS class_id",dataModelID)).
										add(SelectionUtil.addSignal("'","' AS class_name",dataModelName)).
										add("fxyz_totalamount").toAdd(),
								itemFilter.toArray(),
								null).
						groupBy(new String[]{"class_name","class_id"}).
						sum("fxyz_totalamount").
						finish();

				// The first child starts the result, and each later child is unioned on, giving
				// one row per child type.
				if(null == resultDataSet){
					resultDataSet = itemDataSet;
				}else{
					resultDataSet = resultDataSet.union(itemDataSet);
				}
			}


			List<String> contractClass = new ArrayList<>();
			List<String> contractClassID = new ArrayList<>();
			List<BigDecimal> contractAmount = new ArrayList<>();

			while (resultDataSet.hasNext()){
				Row row = resultDataSet.next();
				contractClass.add(row.getString("class_name"));

				contractClassID.add(row.getString("class_id"));

				contractAmount.add(row.getBigDecimal("fxyz_totalamount"));
			}

			new BarChartUtil(histogramChart).createNewMultipyColorBar(contractClass, contractClassID,contractAmount, DepartmentAnalysisDataShowPlugin.sBarColors,"","元");

			resultDataSet.close();

			// Child state: the next click on this chart, on any bar, takes the else branch and
			// restores the class view.
			this.getPageCache().put("fxyz_bc_contract_claz" + "_" + BookConstant.KEY_DEPARTMENTS[index],"child");
		}else{
			// 恢复为初始状态
			QFilter contractBookFilter = new QFilter("fxyz_status","not in",new String[]{"D","E","H"});
			contractBookFilter = contractBookFilter.and(new QFilter("fxyz_identification","is not null",null));
			DataSet contractBookDataSet = QueryServiceHelper.queryDataSet(KEY_ALGO,
					"fxyz_contractparameter",
					new SelectionUtil("fxyz_amount").
							add("fxyz_identification").
							addPoint("fxyz_contractcategory","id").
							addPoint("fxyz_contractcategory","name").
							toAdd(),
					contractBookFilter.toArray(),
					null);
			// The type set is consumed by the rebuild here and closed after the branch.
			this.initEachContractClass(contractTypeDataSet,contractBookDataSet,index);

			contractBookDataSet.close();

			this.getPageCache().put("fxyz_bc_contract_claz" + "_" + BookConstant.KEY_DEPARTMENTS[index],"root");
		}
		contractTypeDataSet.close();
	}


	/**
	 * 合同类型或所属组织
	 * @param chartKey 柱状图Key
	 * @param typeID 点击的合同类型名称
	 */
	private void showContractTypeOrOrg(String chartKey,String typeID){
		HistogramChart histogramChart = this.getControl(chartKey);
		String department = chartKey.replace("fxyz_bc_contract_type" + "_","");
		int index = -1;
		for (int i = 0; i < BookConstant.KEY_DEPARTMENTS.length; i++) {
			if (!department.equals(BookConstant.KEY_DEPARTMENTS[i])) {
				continue;
			}

			index = i;
			break;
		}

		if (-1 == index) {
			return;
		}

		List<String> contractClass = new ArrayList<>();
		List<String> contractClassID = new ArrayList<>();
		List<BigDecimal> contractAmount = new ArrayList<>();

		String level = this.getPageCache().get("fxyz_bc_contract_type" + "_" + BookConstant.KEY_DEPARTMENTS[index]);

		// At root, the clicked category name filters the contracts. Each result bar is then an
		// organisation.
		if("root".equals(level) ){
			QFilter contractBookFilter = new QFilter("fxyz_status","not in",new String[]{"D","E","H"});
			contractBookFilter = contractBookFilter.and(new QFilter(SelectionUtil.point("fxyz_contractcategory","name"),"=",typeID));
			// Contracts without an organisation are excluded, so every group has an org id.
			contractBookFilter = contractBookFilter.and(new QFilter(SelectionUtil.point("org","id"),"is not null",null));

			DataSet contractBookDataSet = QueryServiceHelper.queryDataSet(KEY_ALGO,
					"fxyz_contractparameter",
					new SelectionUtil("fxyz_amount").
							addPoint("org","id").
							addPoint("org","name").
							add("number").
							toAdd(),
					contractBookFilter.toArray(),
					null);

			// One row per organisation with its summed fxyz_amount for the clicked category.
			DataSet resultDataSet = contractBookDataSet.groupBy(new String[]{SelectionUtil.point("org","id"), SelectionUtil.point("org","name")}).sum("fxyz_amount").finish();

			while (resultDataSet.hasNext()){
				Row row = resultDataSet.next();
				contractClass.add(row.getString(SelectionUtil.point("org","name")));
				contractClassID.add("first");
				contractAmount.add(row.getBigDecimal("fxyz_amount"));
			}
			resultDataSet.close();
			contractBookDataSet.close();

			new BarChartUtil(histogramChart).createNewMultipyColorBar(contractClass,contractClassID,contractAmount,DepartmentAnalysisDataShowPlugin.sBarColors,"","元");

			// Child state: the next click restores the category view.
			this.getPageCache().put("fxyz_bc_contract_type" + "_" + BookConstant.KEY_DEPARTMENTS[index],"child");
		}else {
			// 恢复为初始状态
			QFilter contractBookFilter = new QFilter("fxyz_status","not in",new String[]{"D","E","H"});
			contractBookFilter = contractBookFilter.and(new QFilter("fxyz_contractcategory","is not null",null));
			DataSet contractBookDataSet = QueryServiceHelper.queryDataSet(KEY_ALGO,
					"fxyz_contractparameter",
					new SelectionUtil("fxyz_amount").
							addPoint("fxyz_contractcategory","id").
							addPoint("fxyz_contractcategory","name").
							toAdd(),
					contractBookFilter.toArray(),
					null);
			// Rebuilds the category chart from a fresh query and then marks it root again.
			this.initEachContractCategory(contractBookDataSet ,index);
			contractBookDataSet.close();
			this.getPageCache().put("fxyz_bc_contract_type" + "_" + BookConstant.KEY_DEPARTMENTS[index],"root");
		}
	}

	/**
	 * 案件类型或所属组织类型
	 * @param chartKey 饼图Key
	 * @param typeID 点击的案件类型或组织名称
	 */
	public void showCaseTypeOrOrg(String chartKey,String typeID) {

		// Also called from afterCreateNewData with an empty name to draw the first view.
		PieChart pieChart = this.getControl(chartKey);
		String department = chartKey.replace("fxyz_pc_case" + "_","");

		int index = -1;

		for (int i = 0; i < BookConstant.KEY_DEPARTMENTS.length; i++) {
			if (!department.equals(BookConstant.KEY_DEPARTMENTS[i])) {
				continue;
			}

			index = i;

			break;
		}

		if (-1 == index) {
			return;
		}

		// 案件 maps to type code A and 纠纷 to B, and either one switches to a per-organisation view.
		// Any other name, including an organisation slice from that view, returns to the breakdown
		// by type.
		if("案件".equals(typeID) || "纠纷".equals(typeID)){
			if("案件".equals(typeID)){
				typeID = "A";
			}else{
				typeID = "B";
			}

			QFilter qFilter = new QFilter("fxyz_type","=",typeID);
			// Cases of the chosen type, summed by organisation name.
			DataSet caseDataSet = QueryServiceHelper.queryDataSet(KEY_ALGO,
					"fxyz_casemanagement",
					new SelectionUtil("fxyz_amountinvolved").
							addPoint("org","name").
							toAdd(),
					qFilter.toArray(),
					null).
					groupBy(new String[]{SelectionUtil.point("org","name")}).
					sum("fxyz_amountinvolved").
					finish();

			List<String> contractClass = new ArrayList<>();
			List<BigDecimal> contractAmount = new ArrayList<>();

			while (caseDataSet.hasNext()){
				Row row = caseDataSet.next();
				contractClass.add(row.getString(SelectionUtil.point("org","name" )));
				contractAmount.add(row.getBigDecimal("fxyz_amountinvolved"));
			}

			new PieChartUtil(pieChart).createPieSeries("",contractClass,contractAmount,"元");
			caseDataSet.close();

		}else{
			// No filter is applied: all case records are summed per fxyz_type and handed to
			// initEachCase.
			DataSet caseDataSet = QueryServiceHelper.queryDataSet(KEY_ALGO,
					"fxyz_casemanagement",
					new SelectionUtil("fxyz_type").
							add("fxyz_amountinvolved").
							toAdd(),
					null,
					null).
					groupBy(new String[]{"fxyz_type"}).
					sum("fxyz_amountinvolved").
					finish();
			this.initEachCase(caseDataSet,index);
			caseDataSet.close();
		}
	}


	@Override
	public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
		// The department is found by the key's "_" + department suffix. A list whose key ends with
		// no known department is ignored.
		String key = ((BillList)hyperLinkClickEvent.getSource()).getKey();

		int index = -1;
		for (int i = 0; i < BookConstant.KEY_DEPARTMENTS.length; i++) {

			if (!key.endsWith("_" + BookConstant.KEY_DEPARTMENTS[i])) {
				continue;
			}

			index = i;

			break;
		}

		if (-1 == index) {
			return;
		}

		// Contract lists open fxyz_contractparameter records, and case lists open
		// fxyz_casemanagement records.
		if(key.startsWith("fxyz_bl_contract") || key.startsWith("fxyz_bl_case")){
			BillShowParameter showParameter = new BillShowParameter();

			if(key.startsWith("fxyz_bl_contract")){
				showParameter.setFormId("fxyz_contractparameter");
			}else{
				showParameter.setFormId("fxyz_casemanagement");
			}

			// The record opened is the one in the list's focused row, shown in a new main tab.
			showParameter.setPkId(((BillList)hyperLinkClickEvent.getSource()).getFocusRowPkId());
			showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
			this.getView().showForm(showParameter);
		}
	}
}
