/*
 * Adds view behaviour to the contract statistics report form. registerListener sets up the filter
 * pickers: the three type pickers list only levels 1, 2 and 3, and the party picker lists only
 * records with fxyz_isthesubject true. For users without a perm_superuser record, the creator and
 * buyer pickers also get an initRootOrgId parameter. A hyperlink click opens
 * fxyz_subcontdetailsrpt modally with the clicked row's fxyz_fids. Every column is made sortable
 * and filterable, and every query is accepted. processRowData removes repeated keys from each
 * row's fxyz_fids and corrects the counts and sums that depend on them.
 */
package lbht.contract.ledgalm.report;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.ShowType;
import kd.bos.form.field.BasedataEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.events.SortAndFilterEvent;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;

/**
 * 合同统计报表
 *
 * */
public class ContractDetailsRptFormPlugin extends AbstractReportFormPlugin {
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		BasedataEdit search_contracttypes = this.getControl("fxyz_contracttypesseq");//合同类别
        search_contracttypes.addBeforeF7SelectListener(evt -> {
        	ListShowParameter param =(ListShowParameter) evt.getFormShowParameter();
        	Long userId = RequestContext.get().getCurrUserId();
			// A user counts as superuser when a perm_superuser record names them.
			boolean flag = QueryServiceHelper.exists("perm_superuser",
					new QFilter[] { new QFilter("user", QCP.equals, userId) });	
			List<QFilter> qFilters = param.getListFilterParameter().getQFilters();
			if (!flag) {
				Long orgId = UserServiceHelper.getUserMainOrgId(userId);
				List<Long> parentIds = OrgUnitServiceHelper.getAllSuperiorOrgs("01", orgId);
				parentIds.add(orgId);
			}
			// This condition is added for every user, superuser or not, so the picker lists only
			// level 1 entries. The two pickers below use levels 2 and 3 in the same way.
			QFilter atF=new QFilter("level", QCP.equals,1);
			qFilters.add(atF); 
        });
        
        BasedataEdit search_businessobject = this.getControl("fxyz_businessobjectseq");//业务对象
        search_businessobject.addBeforeF7SelectListener(evt -> {
        	ListShowParameter param =(ListShowParameter) evt.getFormShowParameter();
        	Long userId = RequestContext.get().getCurrUserId();
			boolean flag = QueryServiceHelper.exists("perm_superuser",
					new QFilter[] { new QFilter("user", QCP.equals, userId) });	
			List<QFilter> qFilters = param.getListFilterParameter().getQFilters();
			if (!flag) {
				Long orgId = UserServiceHelper.getUserMainOrgId(userId);
				List<Long> parentIds = OrgUnitServiceHelper.getAllSuperiorOrgs("01", orgId);
				parentIds.add(orgId);
			}
			QFilter atF=new QFilter("level", QCP.equals,2);
			qFilters.add(atF); 
        });
        
        BasedataEdit search_types = this.getControl("fxyz_typesseq");//合同类型
        search_types.addBeforeF7SelectListener(evt -> {
        	ListShowParameter param =(ListShowParameter) evt.getFormShowParameter();
        	Long userId = RequestContext.get().getCurrUserId();
			boolean flag = QueryServiceHelper.exists("perm_superuser",
					new QFilter[] { new QFilter("user", QCP.equals, userId) });	
			List<QFilter> qFilters = param.getListFilterParameter().getQFilters();
			if (!flag) {
				Long orgId = UserServiceHelper.getUserMainOrgId(userId);
				List<Long> parentIds = OrgUnitServiceHelper.getAllSuperiorOrgs("01", orgId);
				parentIds.add(orgId);
			}
			QFilter atF=new QFilter("level", QCP.equals,3);
			qFilters.add(atF); 
        });
        
        BasedataEdit search_creator = this.getControl("fxyz_creatorseq");//创建人
        search_creator.addBeforeF7SelectListener(evt -> {
        	Long userId = RequestContext.get().getCurrUserId();
			boolean flag = QueryServiceHelper.exists("perm_superuser",
					new QFilter[] { new QFilter("user", QCP.equals, userId) });	
			if (!flag) {
				Long orgId = UserServiceHelper.getUserMainOrgId(userId);
				List<Long> parentIds = OrgUnitServiceHelper.getAllSuperiorOrgs("01", orgId);
				parentIds.add(orgId);
				// The root org is the second entry of the list of superiors plus the user's own
				// org. When that list has fewer than two entries the own org is used, so a list
				// holding only the own org gives the own org id.
				Object basedataIds = null;
				if (parentIds.size() < 2)
					basedataIds = orgId;
				else {
					basedataIds = parentIds.get(1);
				}
				evt.getFormShowParameter().setCustomParam("initRootOrgId", basedataIds);
			}
        });
        
        BasedataEdit search_buyer = this.getControl("fxyz_buyerseq");
        search_buyer.addBeforeF7SelectListener(evt -> {
        	Long userId = RequestContext.get().getCurrUserId();
			boolean flag = QueryServiceHelper.exists("perm_superuser",
					new QFilter[] { new QFilter("user", QCP.equals, userId) });	
			if (!flag) {
				Long orgId = UserServiceHelper.getUserMainOrgId(userId);
				List<Long> parentIds = OrgUnitServiceHelper.getAllSuperiorOrgs("01", orgId);
				parentIds.add(orgId);
				// Same root org choice as in the creator picker.
				Object basedataIds = null;
				if (parentIds.size() < 2)
					basedataIds = orgId;
				else {
					basedataIds = parentIds.get(1);
				}
				evt.getFormShowParameter().setCustomParam("initRootOrgId", basedataIds);
			}
        });
        
        BasedataEdit search_party = this.getControl("fxyz_partyseq");//乙方
        search_party.addBeforeF7SelectListener(evt -> {
        	ListShowParameter param =(ListShowParameter) evt.getFormShowParameter();
        	Long userId = RequestContext.get().getCurrUserId();
			boolean flag = QueryServiceHelper.exists("perm_superuser",
					new QFilter[] { new QFilter("user", QCP.equals, userId) });	
			List<QFilter> qFilters = param.getListFilterParameter().getQFilters();
			if (!flag) {
				Long orgId = UserServiceHelper.getUserMainOrgId(userId);
				List<Long> parentIds = OrgUnitServiceHelper.getAllSuperiorOrgs("01", orgId);
				parentIds.add(orgId);
			}
			// Only parties flagged fxyz_isthesubject are listed, matching the condition the list
			// plugin always applies.
			QFilter atF=new QFilter("fxyz_isthesubject", QCP.equals, true);
			qFilters.add(atF); 
        });
        
        // Clicks on hyperlink cells of the report list open a detail report for the clicked row.
        ReportList billList = this.getView().getControl("reportlistap");
		billList.addHyperClickListener(evt -> {
			ReportList reportList = (ReportList) evt.getSource();
			ReportShowParameter showParameter = new ReportShowParameter();
			showParameter.setFormId("fxyz_subcontdetailsrpt");
			showParameter.getOpenStyle().setShowType(ShowType.Modal);
			// The row's comma-joined keys are passed twice: as the custom parameter keys and as a
			// filter item of the same name.
			showParameter.setCustomParam("keys", reportList.getReportModel().getValue(evt.getRowIndex(),"fxyz_fids"));
			showParameter.getQueryParam().getFilter().addFilterItem("keys", reportList.getReportModel().getValue(evt.getRowIndex(),"fxyz_fids"));
			this.getView().showForm(showParameter);
		});
	}
	
	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
	}
	
	@Override
	public void setSortAndFilter(List<SortAndFilterEvent> allColumns) {
		super.setSortAndFilter(allColumns);
		for (SortAndFilterEvent event : allColumns) {
			// Enables both filter and sort on each column, whatever the base class set.
			event.setFilter(true);
			event.setSort(true);
		}
	}
	
	@Override
	public boolean verifyQuery(ReportQueryParam queryParam) {
		// The base result is ignored, so every query is accepted.
		super.verifyQuery(queryParam);
		return true;
	}

	/**
	 * Each row's fxyz_fids holds the bill numbers concatenated when rows were grouped. A key
	 * repeats when one bill was read into the same group more than once.
	 */
	public void processRowData(String gridPK, DynamicObjectCollection rowData, ReportQueryParam queryParam) {
		Iterator<DynamicObject> rows = rowData.iterator();
		while(rows.hasNext()) {
			DynamicObject row = rows.next();
			String fids = row.getString("fxyz_fids");
			String[] keys = fids.split(",");
			// distinct keeps the order of first occurrence. For example, A,B,A becomes A,B and is
			// stored back with a contract count of 2.
			List<String> distinctList = Arrays.asList(keys).stream().distinct().collect(Collectors.toList());
			row.set("fxyz_fids", String.join(",", distinctList));
			row.set("fxyz_contractnum", distinctList.size());
			// Only when repeats were dropped are the sub-contract total and the amount rebuilt, with
			// one lookup per distinct key. Keys with no record add nothing. Otherwise the grouped
			// sums stay.
			if (keys.length!=distinctList.size()) {
				int subcontractnum=0;
				BigDecimal amount=BigDecimal.ZERO;
				for(String key : distinctList) {
			        DynamicObject obj = QueryServiceHelper.queryOne("fxyz_contractrptdata", "id,fxyz_subcontractnum,fxyz_totalamount", new QFilter[] {
			                new QFilter("billno","=",key)
			        });
			        if (obj!=null) {
			        	// With keys A,B,A, the totals become the sums of the records for A and B,
			        	// each counted once.
			        	subcontractnum+=obj.getInt("fxyz_subcontractnum");
			        	amount=amount.add(obj.getBigDecimal("fxyz_totalamount"));
			        }
				}
				row.set("fxyz_subcontractnum", subcontractnum);
				row.set("fxyz_amount", amount);
			}
		}
	}
	
	

}
