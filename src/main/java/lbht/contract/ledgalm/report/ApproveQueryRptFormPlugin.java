/*
 * Drives the approval query report form. It sets up the type and approver pickers, opens the
 * underlying bill when a report row link is clicked, defaults the approver to the current user and
 * refuses to query without one. For users absent from the superuser table, the approver picker is
 * rooted at an organization taken from the user's superior org chain. Sorting and filtering are
 * enabled on every column.
 */
package lbht.contract.ledgalm.report;

import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.ShowType;
import kd.bos.form.field.BasedataEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.report.events.SortAndFilterEvent;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;

public class ApproveQueryRptFormPlugin extends AbstractReportFormPlugin {
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit search_types = this.getControl("fxyz_types");
        // Runs each time the type picker opens; for every user, superuser or not, it adds a
        // condition on fxyz_ynumber to the list's filters.
        search_types.addBeforeF7SelectListener(evt -> {
            ListShowParameter param = (ListShowParameter) evt.getFormShowParameter();
            Long userId = RequestContext.get().getCurrUserId();
            boolean flag = QueryServiceHelper.exists("perm_superuser", new QFilter[] {new QFilter("user", "=", userId)});
            List<QFilter> qFilters = param.getListFilterParameter().getQFilters();
            if (!flag) {
                Long orgId = UserServiceHelper.getUserMainOrgId(userId);
                List<Long> parentIds = OrgUnitServiceHelper.getAllSuperiorOrgs("01", orgId);
                parentIds.add(orgId);
            }
            QFilter atF = new QFilter("fxyz_ynumber", "!=", "");
            qFilters.add(atF);
        });
        BasedataEdit search_approverseq = this.getControl("fxyz_approverseq");
        // Only users without a perm_superuser record get a root org; superusers open the picker
        // without one.
        search_approverseq.addBeforeF7SelectListener(evt -> {
            Long userId = RequestContext.get().getCurrUserId();
            boolean flag = QueryServiceHelper.exists("perm_superuser", new QFilter[] {new QFilter("user", "=", userId)});
            if (!flag) {
                Long orgId = UserServiceHelper.getUserMainOrgId(userId);
                List<Long> parentIds = OrgUnitServiceHelper.getAllSuperiorOrgs("01", orgId);
                // The user's own org is appended last, so a size below 2 means no superiors were
                // returned, and the own org becomes the root. Otherwise index 1 is taken: with one
                // superior S the list is [S, own] and the own org is chosen, and with superiors
                // S1, S2 the list is [S1, S2, own] and S2 is chosen.
                parentIds.add(orgId);
                Object basedataIds = null;
                if (parentIds.size() < 2) {
                    basedataIds = orgId;
                } else {
                    basedataIds = parentIds.get(1);
                }
                evt.getFormShowParameter().setCustomParam("initRootOrgId", basedataIds);
            }
        });
        ReportList billList = this.getView().getControl("reportlistap");
        // The clicked row's fxyz_entitynumber gives the form to open and fxyz_billid the record,
        // both read by row index from the report model; the bill opens modally in view status.
        billList.addHyperClickListener(evt -> {
            ReportList reportList = (ReportList)evt.getSource();
            BillShowParameter showParameter = new BillShowParameter();
            showParameter.setFormId(reportList.getReportModel().getValue(evt.getRowIndex(), "fxyz_entitynumber").toString());
            showParameter.setPkId(reportList.getReportModel().getValue(evt.getRowIndex(), "fxyz_billid"));
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            showParameter.setStatus(OperationStatus.VIEW);
            getView().showForm(showParameter);
        });
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Defaults the approver filter to the logged-in user before binding, so the check in
        // verifyQuery passes on a first query unless the user clears it.
        this.getModel().setValue("fxyz_approverseq", RequestContext.get().getCurrUserId());
    }

    @Override
    public void setSortAndFilter(List<SortAndFilterEvent> allColumns) {
        // Enables sorting and filtering on every report column after the base class defaults.
        super.setSortAndFilter(allColumns);
        for(SortAndFilterEvent event : allColumns){
            event.setFilter(true);
            event.setSort(true);
        }
    }

    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        // The base result is not used; the query runs only when the approver filter holds a value,
        // and otherwise a tip is shown and false stops it.
        super.verifyQuery(queryParam);
        FilterInfo filterInfo = queryParam.getFilter();
        DynamicObject exp = filterInfo.getDynamicObject("fxyz_approverseq");
        if (exp == null) {
            getView().showTipNotification("审批人不能为空!");
            return false;
        }

        return true;
    }

    public void processRowData(String gridPK, DynamicObjectCollection rowData, ReportQueryParam queryParam) {
        Iterator<DynamicObject> rows = rowData.iterator();

        while(rows.hasNext()) {
            DynamicObject object = rows.next();
        }

    }
}
