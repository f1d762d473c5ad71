/*
 * Report form opened by the drill-down in AgreementBookQueryFormPlugin. Every column is made
 * sortable and filterable. Before each query, the three ids passed as custom parameters are added
 * to the query filter.
 */
package lbht.contract.ledgalm.report;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.entity.report.ReportQueryParam;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.events.SortAndFilterEvent;
import kd.bos.report.plugin.AbstractReportFormPlugin;

public class AgreementBooksFormPlugin extends AbstractReportFormPlugin {
	
	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
	}
	
	@Override
	public void setSortAndFilter(List<SortAndFilterEvent> allColumns) {
		super.setSortAndFilter(allColumns);	
		for (SortAndFilterEvent event : allColumns) {
	           event.setFilter(true);
	           event.setSort(true);
	       }	
	}
	@Override
	public boolean verifyQuery(ReportQueryParam queryParam) {
	    // The parent check's result is ignored, and the query is always allowed.
	    super.verifyQuery(queryParam);
		ReportShowParameter formShow = (ReportShowParameter)this.getView().getFormShowParameter();
	    Map<String, Object> customParams = formShow.getCustomParams();
	    // All three parameters must be present. The drill-down always sets them, using empty
	    // strings for a missing parent or category.
	    String orgId=customParams.get("orgId").toString();
	    String parentId=customParams.get("parentId").toString();
	    String contractcategoryId=customParams.get("contractcategoryId").toString();
	    queryParam.getFilter().addFilterItem("fxyz_org_gl", orgId);
	    queryParam.getFilter().addFilterItem("fxyz_parent_two_gl", parentId);
	    queryParam.getFilter().addFilterItem("fxyz_contractcategory_gl", contractcategoryId);	    
		return true;
	}
}
