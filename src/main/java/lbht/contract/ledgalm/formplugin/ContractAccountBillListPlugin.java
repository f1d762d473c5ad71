/*
 * Drives the contract ledger list's toolbar: borrowing and returning archive files, opening the
 * file-attachment dialog, opening the bill list named on a record, closing a contract and marking
 * it performed. beforeItemClick reads the selected rows. Where an action's rules allow it, it
 * changes and saves fxyz_status on the ledger record; otherwise it cancels with a tip. For the
 * performance and closeht operations, afterDoOperation then copies the new status onto the record
 * found through fxyz_srcbillid and fxyz_identification and refreshes the list. The attachment
 * dialog reports back through closedCallBack, and the department filter defaults to the current
 * user's departments.
 */
package lbht.contract.ledgalm.formplugin;

import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.FilterColumn;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;

import org.apache.commons.lang3.StringUtils;

public class ContractAccountBillListPlugin extends AbstractListPlugin {

    /**
     * Key of the list control. Both the click handler and the callbacks look it up to read the
     * selected rows or to refresh the list.
     */
    public static final String KEY_BILLLIST = "billlistap";
    private static String KEY_COLOR="red";//红色
    private static String FIELD_DATE="fxyz_delidatee";
    /**
     * @see kd.bos.form.plugin.AbstractFormPlugin#registerListener(EventObject)
     */
    @Override
    public void registerListener(EventObject e) {
        // Registers the main toolbar so its clicks reach beforeItemClick.
        this.addItemClickListeners("tbmain");
    }

    /**
     * @see kd.bos.form.plugin.AbstractFormPlugin#afterCreateNewData(EventObject)
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs e) {
        super.filterContainerInit(e);
        // The values set on this column further down are department ids, not names.
        FilterColumn departmentfilter = e.getFilterColumn("fxyz_department.name");

        Set<String> orgIds = new HashSet<>();
        DynamicObjectCollection userDepts = UserServiceHelper.getCurrentUserDepts("id", false);
        for (DynamicObject userDept : userDepts) {
            orgIds.add(userDept.getString("id"));
        }
        // Preselects every department the user belongs to. The set drops duplicate ids, and a user
        // with no departments gets an empty default.
        departmentfilter.setDefaultValues(orgIds.toArray());
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);
        String key = evt.getOperationKey();
        BillList billList = this.getControl(KEY_BILLLIST);
        List<ListSelectedRow> selectedRows = billList.getSelectedRows();
        // Bill numbers are made distinct, so several selected rows of the same bill count as one
        // selection for the single-row check below.
        List<String> billnos = selectedRows.stream().map(t -> t.getNumber().toString()).distinct()
                .collect(Collectors.toList());

        // The borrow-record, borrow and return actions need no selection and are handled before
        // the selection count is checked.
        switch (key) {
            case "borrowrecord":
                this.showFormBillListNew(null);
                break;
            case "fileborrow":
                this.showFormBillNew("borrow");
                break;
            case "fileretur":
                this.showFormBillNew("retur");
                break;
            default:
                // Record actions need exactly one distinct bill. With none or several, only
                // putinafile, view and closeht show a tip, and the click is not cancelled.
                if (billnos.size() != 1) {
                    if ("putinafile".equals(key) || "view".equals(key) || "closeht".equals(key)) {
                        this.getView().showTipNotification("请选择一行数据", 1000);
                    }
                } else {
                    // The first selected row's primary key is cast to Long, and the full ledger
                    // record is loaded to read its identification, bill number and status.
                    Long id = (Long) selectedRows.get(0).getPrimaryKeyValue();
                    DynamicObject selectRow = BusinessDataServiceHelper.loadSingle(id, "fxyz_contractparameter");
                    String identification = selectRow.getString("fxyz_identification");
                    String billno = selectRow.getString("fxyz_billno");
                    BillShowParameter showParameter;
                    StyleCss styleCss;
                    switch (key) {
                        case "putinafile":
                            showParameter = new BillShowParameter();
                            showParameter.setFormId("fxyz_contractparam_annex");

                            styleCss = new StyleCss();
                            styleCss.setWidth("800");
                            styleCss.setHeight("600");
                            showParameter.setPkId(selectedRows.get(0).getPrimaryKeyValue());
                            showParameter.getOpenStyle().setInlineStyleCss(styleCss);
                            showParameter.getOpenStyle().setShowType(ShowType.Modal);
                            showParameter.setStatus(OperationStatus.EDIT);
                            // closedCallBack matches this action id and refreshes the list when
                            // the dialog returns "close".
                            showParameter.setCloseCallBack(new CloseCallBack(this, "fxyz_contractparam_layout"));
                            this.getView().showForm(showParameter);
                            break;
                        case "view":
                            // The toolbar operation is cancelled because view only opens another
                            // page.
                            evt.setCancel(true);
                            if (StringUtils.isEmpty(identification) || StringUtils.isEmpty(billno)) {
                                this.getView().showTipNotification("未找到对应合同单据", 1000);
                            } else {
                                this.showFormulaViewBill(identification, billno);
                            }
                            break;
                        case "closeht":
                            String status = selectRow.getString("fxyz_status");
                            // Only a record with status B can be closed. It is set to D and saved
                            // here, before the operation runs, and afterDoOperation copies D onto
                            // the linked record. Any other status cancels the click, so the
                            // operation does not run.
                            if (status.equals("B")) {
                                selectRow.set("fxyz_status", "D");
                                SaveServiceHelper.update(new DynamicObject[]{selectRow});
                                this.getView().showSuccessNotification("已关闭");
                            } else {
                                evt.setCancel(true);
                                this.getView().showTipNotification("合同履约中，才可关闭", 1000);
                            }
                            break;
                        case "performance":
                            // Marking performance needs the archived flag and status A. The record
                            // then moves to B and is saved before the operation runs.
                            if (selectRow.getBoolean("fxyz_is_archive") && "A".equals(selectRow.getString("fxyz_status"))) {
                                selectRow.set("fxyz_status", "B");
                                SaveServiceHelper.update(new DynamicObject[]{selectRow});
                                this.getView().showSuccessNotification("已履约");
                            }  else {
                                evt.setCancel(true);
                                this.getView().showTipNotification("合同为已归档,未履约状态，才可进行履约操作!", 1000);
                            }
                            break;
                    }
                }
        }

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String name = afterDoOperationEventArgs.getOperateKey();
        // Only performance and closeht trigger the linked-record update. The list is refreshed for
        // these two keys even when the operation did not succeed.
        if ("performance".equals(name)||"closeht".equals(name)) {
            BillList billList = this.getView().getControl(KEY_BILLLIST);
            OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
            if (operationResult != null && operationResult.isSuccess()) {
                // Each successful primary key is reloaded so its fxyz_srcbillid and
                // fxyz_identification give the linked record's id and form.
                List<Object> ids = operationResult.getSuccessPkIds();
                for (int i = 0; i < ids.size(); i++) {
                    DynamicObject selectRow = BusinessDataServiceHelper.loadSingle(ids.get(i), "fxyz_contractparameter");
                    DynamicObject srcContract = BusinessDataServiceHelper.loadSingle(selectRow.get("fxyz_srcbillid"), selectRow.getString("fxyz_identification"));
                    // A linked record that cannot be loaded is skipped without an error.
                    if (srcContract != null) {
                        switch (name) {
                            case "putinafile":
                                srcContract.set("fxyz_filestatus", "B");
                                break;
                            case "performance":
                                srcContract.set("fxyz_status", "B");
                                break;
                            case "closeht":
                                srcContract.set("fxyz_status", "D");
                                break;
                        }
                        // Each linked record is saved on its own, with one update call per
                        // successful row.
                        SaveServiceHelper.update(new DynamicObject[]{srcContract});
                    }
                }
            }
            billList.refresh();
        }
    }

    /**
     * Opens the shared borrow/return form as a new bill in an 800 by 600 modal. Any value other
     * than "borrow" gets the return caption. The value is also passed on as the borrowOrRetur
     * custom parameter.
     */
    private void showFormBillNew(String borrowOrRetur) {
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId("fxyz_fileborrowprocnew");
        showParameter.setCustomParam("borrowOrRetur", borrowOrRetur);
        if ("borrow".equals(borrowOrRetur)) {
            showParameter.setCaption("档案借阅");
        } else {
            showParameter.setCaption("档案归还");
        }
        StyleCss styleCss = new StyleCss();
        styleCss.setWidth("800");
        styleCss.setHeight("600");
        showParameter.getOpenStyle().setInlineStyleCss(styleCss);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setStatus(OperationStatus.ADDNEW);
        this.getView().showForm(showParameter);
    }

    /**
     * Lists borrow records in a modal. The only caller passes null, so the pk custom parameter is
     * null.
     */
    private void showFormBillListNew(String pk) {
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.setBillFormId("fxyz_fileborrowprocnew");
        listShowParameter.setCustomParam("pk", pk);
        listShowParameter.setCaption("借阅记录列表");
        StyleCss styleCss = new StyleCss();
        styleCss.setWidth("800");
        styleCss.setHeight("600");
        listShowParameter.getOpenStyle().setInlineStyleCss(styleCss);
        listShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(listShowParameter);
    }

    /**
     * Opens, in a new main tab, the list of the form named by identification, passing billno as a
     * custom parameter.
     */
    public void showFormulaViewBill(String identification, String billno) {
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.setBillFormId(identification);
        listShowParameter.setCustomParam("billno", billno);
        listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(listShowParameter);
    }

    /**
     * @see kd.bos.form.plugin.AbstractFormPlugin#afterBindData(EventObject)
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent){
        super.closedCallBack(closedCallBackEvent);
        // Handles only the attachment dialog's callback, and only when it carries return data.
        // That data is cast to String before being compared with "close".
        if (StringUtils.equals(closedCallBackEvent.getActionId(), "fxyz_contractparam_layout") && null != closedCallBackEvent.getReturnData()){
            String returnData = (String) closedCallBackEvent.getReturnData();
            if (returnData.equals("close")) {
                BillList billList = this.getView().getControl(KEY_BILLLIST);
                billList.refresh();
            }
        }
    }
}
