/*
 * List plugin for borrowing bills in which only afterDoOperation adds behaviour; the
 * before-operation and filter hooks just call the parent. After a successful fxyz_fileretur, it
 * loads the first selected bill. If the bill already has status "2", it shows a tip. Otherwise it
 * sets the bill to "2", sets the linked contract parameter's borrow status to "1", refreshes the
 * list and clears the selection.
 */
package lbht.contract.ledgalm.formplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * @Description: 档案借阅管理list列表插件
 *
 **/
public class FileBorrowProcNewBillListPlugin extends AbstractListPlugin {

    /**
     * 操作事件执行前
     *
     * @param args
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
    }

    /**
     * 操作事件执行后
     *
     * @param args
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        OperationResult operationResult = args.getOperationResult();
        // A null operation result counts as success, as in the form plugin.
        if ("fxyz_fileretur".equals(operate.getOperateKey()) && (operationResult == null || operationResult.isSuccess())) {//归还关联修改档案台账的借阅状态
            // Only objs[0] is processed; any further selected rows are left unchanged.
            Object[] objs = this.getSelectedRows().getPrimaryKeyValues();//获取当前选择的ID
            if (null != objs && objs.length > 0) {
                DynamicObject obj = BusinessDataServiceHelper.loadSingle(objs[0], "fxyz_fileborrowprocnew");
                // A bill that already has status "2" is not saved again, and only a tip is shown.
                if ("2".equals(obj.getString("fxyz_borrowstatus"))) {
                    this.getView().showTipNotification("借阅编号为:'" + obj.getString("billno") + "'的档案已借阅完成，无需再次归还!");
                } else {
                    obj.set("fxyz_borrowstatus", "2");
                    SaveServiceHelper.update(obj);
                    //重要 此处需要修改档案维护表数据
                    DynamicObject contractparameter = BusinessDataServiceHelper.loadSingle(obj.get("fxyz_contractparameterid"), "fxyz_contractparameter");
                    if (null != contractparameter) {
                        contractparameter.set("fxyz_borrowstatus", "1");
                        SaveServiceHelper.update(contractparameter);
                    }
                    // The list is refreshed first so it shows the new status, and the selection is
                    // then cleared so the same row is not returned twice.
                    BillList billList = this.getControl("billlistap");
                    billList.refresh();
                    billList.clearSelection();
                    this.getView().showSuccessNotification("借阅编号为:'" + obj.getString("billno") + "'的档案归还成功!");
                }
            }
        }
    }

    /**
     * 设置过滤条件
     *
     * @param e
     */
    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
    }

}
