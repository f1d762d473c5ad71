/*
 * Report query form that presets its organisation filter and drills down from its list. Before
 * binding, the current user's main organisation is walked up the admin structure to level 2 and
 * written to fxyz_org_gl. Clicking a hyperlink in reportlistap opens the fxyz_agreement_book
 * report modally. The row's organisation, fxyz_parent_two and contract category ids go along as
 * custom parameters, which AgreementBooksFormPlugin turns into filter items.
 */
package lbht.contract.ledgalm.report;

import java.util.EventObject;
import java.util.Iterator;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.ShowType;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;

public class AgreementBookQueryFormPlugin extends AbstractReportFormPlugin implements HyperLinkClickListener{

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		ReportList reportList = this.getControl("reportlistap");
		reportList.addHyperClickListener(this);
	}
	
	@Override
	public void hyperLinkClick(HyperLinkClickEvent event) {
		DynamicObject rowData = event.getRowData();
		DynamicObject dynObj = rowData.getDynamicObject("fxyz_org");
		String orgId=dynObj.getString("id");
		dynObj = rowData.getDynamicObject("fxyz_parent_two");
		// A missing parent or category is passed as an empty string. That way all three parameters
		// are present when the opened form calls toString on them.
		String parentId=dynObj==null?"":dynObj.getString("id");
		dynObj = rowData.getDynamicObject("fxyz_contractcategory");
		String contractcategoryId = "";
		if(dynObj!=null) {
			contractcategoryId=dynObj.getString("id");
		}
		ReportShowParameter rsp = new ReportShowParameter();
		rsp.getOpenStyle().setShowType(ShowType.Modal);
		rsp.setFormId("fxyz_agreement_book");		
		rsp.getShowParameter().setCustomParam("orgId", orgId);
		rsp.getShowParameter().setCustomParam("parentId", parentId);
		rsp.getShowParameter().setCustomParam("contractcategoryId", contractcategoryId);
		getView().showForm(rsp);
	}
	
	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		Long userId = RequestContext.get().getCurrUserId();
		Long orgId = UserServiceHelper.getUserMainOrgId(userId);
		QFilter orgNameQFilter = new QFilter("id", "=", orgId);	
		DataSet orgSet = QueryServiceHelper.queryDataSet("1", "bos_adminorg","id,structure.viewparent.id parentId,structure.level levelt", new QFilter[]{orgNameQFilter}, null);
		Iterator<Row> iterator = orgSet.copy().iterator();
		int level=2;
		while (iterator.hasNext()) {
			Row row = iterator.next();
			// If the main organisation sits below level 2, this first step moves orgId to its
			// parent, one level up. level keeps the starting level.
			level=row.getInteger("levelt");
			if(level>2) {
				orgId = row.getLong("parentId");
			}
		}		
		orgSet.close();
		// 逐级向上取到第二级组织
		if(level>2) {
			// The loop climbs level minus 3 more times. Example: starting at level 5, the first
			// step reaches level 4 and the loop climbs twice more to level 2. Starting at level 3,
			// no more steps run.
			for(int i=3;i<level;level--) {
				orgNameQFilter = new QFilter("id", "=", orgId);	
				orgSet = QueryServiceHelper.queryDataSet("1", "bos_adminorg","id,structure.viewparent.id parentId,structure.level levelt",
						new QFilter[]{orgNameQFilter}, null);
				iterator = orgSet.copy().iterator();				
				while (iterator.hasNext()) {
					Row row = iterator.next();
					orgId = row.getLong("parentId");
				}
				orgSet.close();
			}
		}
		// The filter is set to this single organisation. If the user's organisation row is not
		// found, level stays 2 and orgId stays the main organisation id.
		String[] ids = new String[]{orgId.toString()};
		this.getModel().setValue("fxyz_org_gl", ids);
	}
}
