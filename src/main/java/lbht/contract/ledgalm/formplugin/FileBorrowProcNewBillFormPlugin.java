/*
 * Drives a borrowing bill that works in two modes, set by the "borrowOrRetur" custom parameter:
 * "retur" opens it as a return screen, and any other value, including none, opens it as a borrow
 * screen. On binding and on new data it hides buttons, locks fields and seeds values for the mode.
 * When the contract changes, it fills fxyz_contractparameterid, and in return mode it also copies
 * the open bill of that contract into the form, including its id. Save and submit are checked for
 * a contract, for a closed contract and for an open bill on the same contract. After a successful
 * fxyz_fileretur, the bill gets status "2", the contract parameter gets borrow status "1", and the
 * form closes.
 */
package lbht.contract.ledgalm.formplugin;

import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;

/**
 * @Description: 档案借阅管理form表单插件
 *
 **/
public class FileBorrowProcNewBillFormPlugin extends AbstractBillPlugIn {

    /**
     * 数据填充后事件
     *
     * @param e
     */
    @Override
    public void afterBindData(EventObject e) {
        //判断是归还还是借阅
        String borrowOrRetur = (String) this.getView().getFormShowParameter().getCustomParam("borrowOrRetur");
        // In return mode the editing and workflow buttons are hidden and the header fields are
        // locked, so the form only serves the return operation.
        if ("retur".equals(borrowOrRetur)) {//隐藏新增bar保存bar 放另一个form 档案归还操作按钮
            this.getView().setVisible(false, "bar_new", "bar_del", "bar_save", "bar_modify", "bar_submit", "bar_audit");
            this.getView().setEnable(false, "billno", "fxyz_borrower", "fxyz_borroworg", "fxyz_checkborrowdate", "fxyz_expectreturndate", "fxyz_borrowstatus", "fxyz_borrowreason");
        } else {//借阅 隐藏归还按钮
            // Borrow mode is every value other than "retur", including a missing parameter, and
            // only the return buttons are hidden.
            this.getView().setVisible(false, "fxyz_fileretur", "fxyz_fileborrowprocnew1");
        }

        //判断借阅归还日期 超过时间 隐藏附件面板 提示不能修改附件 只能归还
        Date expectreturndate = this.getModel().getDataEntity().getDate("fxyz_expectreturndate");
        if (null != expectreturndate) {
            Calendar cal = Calendar.getInstance();
            // The expected return date is compared with the current instant, so a date stored at
            // 00:00 of today already counts as past once the day has begun, and the attachment
            // panel is hidden.
            if (expectreturndate.before(cal.getTime())) {
                this.getView().setVisible(false, "attachmentpanel");
                this.getView().showTipNotification("当前档案借阅已超出预计归还日期,请尽快归还!");
            }
        }
        // The parent handler runs only after this plugin's visibility changes.
        super.afterBindData(e);
    }

    /**
     * 创建新数据后事件
     *
     * @param e
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        String borrowOrRetur = (String) this.getView().getFormShowParameter().getCustomParam("borrowOrRetur");
        // In return mode the status and check date start empty, because propertyChanged fills them
        // from the stored bill once a contract is picked.
        if ("retur".equals(borrowOrRetur)) {
            this.getModel().setValue("fxyz_borrowstatus", null);
            this.getModel().setValue("fxyz_checkborrowdate", null);
        } else {
            // In borrow mode the borrower and borrowing org default to the current user and the
            // current org from the request context.
            long currentUserId = RequestContext.get().getCurrUserId();
            long currentOrgId = RequestContext.get().getOrgId();
            this.getModel().setValue("fxyz_borrower", currentUserId);
            this.getModel().setValue("fxyz_borroworg", currentOrgId);
        }
    }

    /**
     * 操作执行前事件 保存 提交
     *
     * @param e
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs e) {
        super.beforeDoOperation(e);
        FormOperate operate = (FormOperate) e.getSource();
        // Only the save and submit operations are checked; every other operation passes unchanged.
        if ("save".equals(operate.getOperateKey()) || "submit".equals(operate.getOperateKey())) {
            DynamicObject contractparameter = this.getModel().getDataEntity().getDynamicObject("fxyz_contract");
            if (contractparameter == null) {
                this.getView().showTipNotification("请选择合同", 1000);
                e.setCancel(true);
                return;
            }
            // Contracts with status C or D block borrowing. Unlike the null check, this branch
            // does not return, so the open-bill check below still runs and can add its own
            // message.
            if (("C").equals(contractparameter.getString("fxyz_status")) || ("D").equals(contractparameter.getString("fxyz_status"))) {
                this.getView().showTipNotification("合同已关闭，不可档案借阅", 1000);
                e.setCancel(true);
            }
            //新增保存需要判断当前合同是否存在未归还的档案借阅单
            if (!this.getModel().getDataEntity().getDataEntityState().getFromDatabase()) {
                // An open bill is any fxyz_fileborrowprocnew row whose status is not "2" and whose
                // fxyz_contractparameterid equals the chosen contract's id.
                boolean flag = QueryServiceHelper.exists("fxyz_fileborrowprocnew", new QFilter[]{new QFilter("fxyz_borrowstatus", "!=", "2"), new QFilter("fxyz_contractparameterid", "=", contractparameter.getString("id"))});
                if (flag) {
                    this.getView().showTipNotification("合同编号为:'" + contractparameter.get("fxyz_contractno") + "'的台账档案正在借阅中,本次借阅结束后,才可再次发起借阅!");
                    e.setCancel(true);
                }
            }
        }
    }

    /**
     * 属性改变事件
     *
     * @param e
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String key = e.getProperty().getName();
        // Only the first entry of the change set is read.
        Object newVal = e.getChangeSet()[0].getNewValue();
        // A new borrower sets the borrowing org to that user's main org, and clearing the borrower
        // clears the org.
        if ("fxyz_borrower".equals(key)) {//借阅人改变 带出借阅部门
            if (null == newVal) {
                this.getModel().setValue("fxyz_borroworg", null);
            } else {
                DynamicObject user = (DynamicObject) newVal;
                if (user != null) {
                    this.getModel().setValue("fxyz_borroworg", UserServiceHelper.getUserMainOrgId(user.getLong("id")));
                }
            }
        }

        //判断借阅归还标记 归还时 合同号修改 相关字段赋值显示
        String borrowOrRetur = (String) this.getView().getFormShowParameter().getCustomParam("borrowOrRetur");
        // The mode is read again on every change, so the branch always follows the parameter the
        // form was opened with.
        if ("retur".equals(borrowOrRetur)) {
            if ("fxyz_contract".equals(key)) {
                // Clearing the contract empties every copied field and resets id to 0, which
                // detaches the form from any bill loaded earlier.
                if (null == newVal) {
                    this.getModel().setValue("billno", null);
                    this.getModel().setValue("fxyz_borrower", null);
                    this.getModel().setValue("fxyz_checkborrowdate", null);
                    this.getModel().setValue("fxyz_borrowstatus", null);
                    this.getModel().setValue("fxyz_expectreturndate", null);
                    this.getModel().setValue("fxyz_borrowreason", null);
                    this.getModel().setValue("fxyz_contractparameterid", null);
                    this.getModel().setValue("id", 0);
                } else {
                    DynamicObject contractparameter = (DynamicObject) newVal;
                    if (contractparameter != null) {
                        // The open bill is the one with status not "2" for the picked contract.
                        // When none exists, the fields keep their previous values.
                        DynamicObject fileborrowprocnew = QueryServiceHelper.queryOne("fxyz_fileborrowprocnew", "id,fxyz_borrower,fxyz_checkborrowdate,fxyz_borrowstatus,fxyz_expectreturndate,fxyz_borrowreason,billno", new QFilter[]{new QFilter("fxyz_borrowstatus", "!=", "2"), new QFilter("fxyz_contractparameterid", "=", contractparameter.get("id"))});
                        if (null != fileborrowprocnew) {
                            this.getModel().setValue("billno", fileborrowprocnew.getString("billno"));
                            this.getModel().setValue("fxyz_borrower", fileborrowprocnew.get("fxyz_borrower"));
                            this.getModel().setValue("fxyz_checkborrowdate", fileborrowprocnew.getDate("fxyz_checkborrowdate"));
                            this.getModel().setValue("fxyz_borrowstatus", fileborrowprocnew.getString("fxyz_borrowstatus"));
                            this.getModel().setValue("fxyz_expectreturndate", fileborrowprocnew.getDate("fxyz_expectreturndate"));
                            this.getModel().setValue("fxyz_borrowreason", fileborrowprocnew.getString("fxyz_borrowreason"));
                            this.getModel().setValue("fxyz_contractparameterid", contractparameter.get("id"));
                            // Copying the stored id makes afterDoOperation load and update that
                            // existing bill on return, instead of a new one.
                            this.getModel().setValue("id", fileborrowprocnew.get("id"));
                        }
                    }
                }
            }
        } else {//借阅
            // In borrow mode the contract id is mirrored into fxyz_contractparameterid, which the
            // duplicate check and both return handlers use to find the contract parameter.
            if ("fxyz_contract".equals(key)) {
                if (null == newVal) {
                    this.getModel().setValue("fxyz_contractparameterid", null);
                } else {
                    DynamicObject contractparameter = (DynamicObject) newVal;
                    if (contractparameter != null) {
                        this.getModel().setValue("fxyz_contractparameterid", contractparameter.get("id"));
                    }
                }
            }
        }
    }

    /**
     * 操作执行后事件
     *
     * @param args
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        //刷新借阅状态
        this.getView().updateView("fxyz_borrowstatus");
        FormOperate operate = (FormOperate) args.getSource();
        OperationResult operationResult = args.getOperationResult();
        // A null operation result is treated as success.
        if ("fxyz_fileretur".equals(operate.getOperateKey()) && (operationResult == null || operationResult.isSuccess())) {//归还关联修改档案台账的借阅状态
            // The bill is loaded by the id copied in propertyChanged. When nothing is found, the
            // parent view gets a tip instead and the form stays open.
            DynamicObject fileborrowprocnew = BusinessDataServiceHelper.loadSingle(this.getModel().getValue("id"), "fxyz_fileborrowprocnew");
            if (null != fileborrowprocnew) {
                // Status "2" marks the bill returned, which also takes it out of the open-bill
                // filters used above.
                fileborrowprocnew.set("fxyz_borrowstatus", "2");
                SaveServiceHelper.update(fileborrowprocnew);
                //重要 此处需要修改档案维护表数据
                DynamicObject contractparameter = BusinessDataServiceHelper.loadSingle(this.getModel().getValue("fxyz_contractparameterid"), "fxyz_contractparameter");
                if (null != contractparameter) {
                    contractparameter.set("fxyz_borrowstatus", "1");
                    SaveServiceHelper.update(contractparameter);
                }
                //关闭归还页面 并刷新列表
                this.getView().getParentView().showSuccessNotification("借阅编号为:'" + fileborrowprocnew.getString("billno") + "'的档案归还成功!");
                this.getView().sendFormAction(this.getView().getParentView());
                this.getView().close();
            } else {
                this.getView().getParentView().showTipNotification("未发生借阅，无法档案归还!");
            }
        }
    }

    /**
     * 关闭事件
     *
     * @param e
     */
    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        // Turning off the change check and clearing the dirty flag lets the form close without a
        // save prompt, even after code such as the return-mode copying has set field values.
        e.setCheckDataChange(false);
        this.getModel().setDataChanged(false);
    }

}
