/*
 * Drives the contract ledger list. Toolbar clicks on a single selected row look the contract up
 * and check its status, then do one of several things: update its file borrow status and open a
 * borrow or return form, open a borrow record list, open the source bill, open an archive annex
 * form, or pass the id to AccountSqlQueryUtils.queryJZHTGB. beforeItemClick reads the button key
 * and selected rows, fetches the contract through AccountSqlQueryUtils and routes to showForm,
 * showBillForm or showFormulaViewBill, refreshing the list unless a branch returns early. After
 * each data bind, afterBindData scans rows by the date in FIELD_DATE, sends rows whose date plus a
 * category day count lies ahead to queryJZHTGB, and paints the date cell red where the date itself
 * is still ahead. Both paths work through the list control named by KEY_BILLLIST.
 */
package lbht.contract.ledgalm.common;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.list.IListDataProvider;
import kd.bos.entity.report.CellStyle;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import lbht.contract.ledgalm.utils.AccountSqlQueryUtils;

/**
 * 合同台账列表插件
 */
public class AbstractContractAccountFormPlugin extends AbstractListPlugin {
    /**
     * Key of the list control; selections, row data and cell styles are all read or set through
     * this control, so it must match the list's control key on the form.
     */
    public static final String KEY_BILLLIST = "billlistap";

    /**
     * Fore color applied to FIELD_DATE cells whose date is later than the moment of binding.
     */
    private static String KEY_COLOR = "red";

    /**
     * Date field read for each row in afterBindData, both for the category-based day check and for
     * red coloring.
     */
    private static String FIELD_DATE = "fxyz_delidatee";

    /**
     * Registers for the tbmain toolbar so its button clicks reach beforeItemClick.
     */
    @Override
    public void registerListener(EventObject e) {
        // 监听页面点击按钮事件
        this.addItemClickListeners("tbmain");
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        // These stay null unless queryAccount returns a record, so with no record every status
        // comparison below sees null.
        String contractno = null;
        String identification = null;
        String billno = null;
        String status = null;
        String keyName = null;

        super.beforeItemClick(evt);
        //获取按钮key
        String key = evt.getOperationKey();
        BillList billList = this.getControl(KEY_BILLLIST);
        //获取选中的单据
        List<ListSelectedRow> selectedRows = billList.getSelectedRows();
        // Counts distinct bill numbers, so several selected rows sharing one number still pass the
        // single-row check, and id is then taken from the first selected row.
        List<String> billnos = selectedRows.stream().map(t -> t.getNumber().toString()).
                distinct().collect(Collectors.toList());
        //单选时才进行操作
        if (billnos.size() == 1) {
            //获取合同id
            String id = selectedRows.get(0).toString();
            // queryAccount supplies contract number, source bill form id, source bill number and
            // status for the id.
            AccountSqlQueryUtils queryUtils = new AccountSqlQueryUtils();
            //通过id查询合同信息
            DynamicObject dynamicObject = queryUtils.queryAccount(id);
            if (dynamicObject != null) {
                //合同编码
                contractno = dynamicObject.getString("contractno");
                //合同来源单据标识
                identification = dynamicObject.getString("fxyz_identification");
                //合同来源单据编号
                billno = dynamicObject.getString("fxyz_billno");
                //合同状态
                status = dynamicObject.getString("fxyz_status");
            }
            //档案借阅
            if ("fileborrow".equals(key)) {
                // Status "C" blocks both borrowing and returning; any other value, including null,
                // goes on to showForm.
                if ("C".equals(status)) {
                    getView().showTipNotification("合同已审核，不可档案借阅", 1000);
                    return;
                }
                keyName = "档案借阅";
                this.showForm(key, keyName, contractno, id);
                //档案归还
            } else if ("fileretur".equals(key)) {
                if ("C".equals(status)) {
                    getView().showTipNotification("合同已审核，不可档案归还", 1000);
                    return;
                }
                keyName = "档案归还";
                this.showForm(key, keyName, contractno, id);
                //借阅记录
            } else if ("borrowrecord".equals(key)) {
                // The record list needs only the contract number and has no status check.
                keyName = "借阅记录";
                this.showBillForm(key, keyName, contractno);
                //查看合同
            } else if ("view".equals(key)) {
                // Cancels the default operation before opening the source bill, whether or not the
                // bill is found.
                evt.setCancel(true);
                if (!"".equals(identification) && !"".equals(billno)) {
                    showFormulaViewBill(identification, billno);
                } else {
                    getView().showTipNotification("未找到对应合同单据", 1000);
                }
                //合同归档
            } else if ("putinafile".equals(key)) {
                // Archiving needs status "C" and a non-empty source bill form id and number; only
                // then is the sub-center query run.
                if (!"C".equals(status)) {
                    getView().showTipNotification("合同已审核，才可归档", 1000);
                    return;
                }
                if ("".equals(identification) || "".equals(billno)) {
                    getView().showTipNotification("未找到对应合同单据", 1000);
                    return;
                }
                //查询合同信息单上标的活动对接分中心
                String result = AccountSqlQueryUtils.queryReportingBySubCenter(identification, billno, id, contractno);
                // A non-null result opens the annex form modally in add-new mode with the primary
                // key of the list's current row, passed both as pkId and as custom param id; a
                // null result opens nothing.
                if (result != null) {
                    // 获取当前选中的行
                    ListSelectedRow currid = billList.getCurrentSelectedRowInfo();
                    BillShowParameter showParameter = new BillShowParameter();
                    showParameter.setFormId("fxyz_contractparam_annex");
                    StyleCss styleCss = new StyleCss();
                    styleCss.setWidth("800");
                    styleCss.setHeight("600");
                    showParameter.setPkId(currid.getPrimaryKeyValue());
                    //传入当前行主键
                    showParameter.setCustomParam("id", currid.getPrimaryKeyValue());
                    showParameter.getOpenStyle().setInlineStyleCss(styleCss);
                    showParameter.getOpenStyle().setShowType(ShowType.Modal);
                    showParameter.setStatus(OperationStatus.ADDNEW);
                    getView().showForm(showParameter);
                }
                // The default operation is cancelled on every path reaching here, including a null
                // result.
                evt.setCancel(true);
            } else if ("closeht".equals(key)) {
                List<Object> pkList = new ArrayList<>();
                // Only status "G" may close; the id goes alone in the list passed to queryJZHTGB,
                // and the success tip shows after it returns.
                if (!"G".equals(status)) {
                    getView().showTipNotification("合同履约中，可关闭", 1000);
                    return;
                }
                pkList.add(id);
                AccountSqlQueryUtils.queryJZHTGB(pkList);
                getView().showSuccessNotification("关闭成功");
            }
        } else if ("fileborrow".equals(key) || "fileretur".equals(key)
                || "borrowrecord".equals(key) || "view".equals(key)
                || "putinafile".equals(key) || "closeht".equals(key)) {
            // Any of the six handled keys with zero or several distinct bill numbers is cancelled
            // with a tip; other keys fall through to the refresh below.
            evt.setCancel(true);
            getView().showTipNotification("请选择一行数据", 1000);
            return;
        }
        //刷新界面
        billList.refresh();
    }

    /**
     * 卡口档案借阅
     *
     * @param key
     * @param keyName
     * @param contractNo
     * @param id
     */
    private void showForm(String key, String keyName, String contractNo, String id) {
        //查询合同台账的借阅状态
        DynamicObject[] dynamicObject = BusinessDataServiceHelper.load("fxyz_contractparameter", "fxyz_borrowstatus,status", new QFilter[]{
                new QFilter("id", "=", id)
        });
        // All loaded records are changed in memory before one save, so an early return on any
        // record leaves every record unsaved and opens no form.
        if (dynamicObject != null && dynamicObject.length > 0) {
            for (DynamicObject contract : dynamicObject) {
                String borrowstatus = contract.getString("fxyz_borrowstatus");
                //借阅
                if (keyName.equals("档案借阅")) {
                    //判断档案状态
                    if (borrowstatus.equals("") || borrowstatus.equals("1")) {
                        // Borrowing: empty or "1" becomes "0"; "0" stops with a tip; any other
                        // value is left as is and the flow continues.
                        contract.set("fxyz_borrowstatus", "0");
                    } else if (borrowstatus.equals("0")) {
                        getView().showTipNotification("档案已被借阅", 1000);
                        return;
                    }
                    //归还
                } else if (keyName.equals("档案归还")) {
                    // Returning needs "0", which becomes "1"; any other value stops with a tip.
                    if (borrowstatus.equals("0")) {
                        contract.set("fxyz_borrowstatus", "1");
                    } else {
                        getView().showTipNotification("档案借阅才可归还", 1000);
                        return;
                    }
                }
            }
            SaveServiceHelper.update(dynamicObject);
        }
        // The process form receives the button key, its caption and the contract number as custom
        // params.
        FormShowParameter showParameter = new FormShowParameter();
        //设置要打开的表单标识 fxyz_fileborrowprocess
        showParameter.setFormId("fxyz_fileborrowprocess");
        //设置标题
        showParameter.setCaption(keyName + "流程");
        //设置按钮key
        showParameter.setCustomParam("operID", key);
        //设置按钮名称
        showParameter.setCustomParam("operName", keyName);
        //设置合同编码
        showParameter.setCustomParam("contractno", contractNo);
        // For a return, the reason from the first record queryDAJYLC gives for this contract
        // number is passed on; an empty result leaves borrowreason unset.
        if (keyName.equals("档案归还")) {
            AccountSqlQueryUtils queryUtils = new AccountSqlQueryUtils();
            List<DynamicObject> collect = queryUtils.queryDAJYLC(contractNo);
            if (collect.size() > 0) {
                showParameter.setCustomParam("borrowreason", collect.get(0).getString("fxyz_borrowreason"));
            }
        }
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setStatus(OperationStatus.ADDNEW);
        StyleCss styleCss = new StyleCss();
        styleCss.setWidth("800");
        styleCss.setHeight("600");
        showParameter.getOpenStyle().setInlineStyleCss(styleCss);
        //显示表单
        getView().showForm(showParameter);
    }

    /**
     * 借阅记录列表
     *
     * @param key
     * @param keyName
     * @param contractno
     */
    private void showBillForm(String key, String keyName, String contractno) {
        // Opens the generic bos_list host over fxyz_fileborrowprocess bills in an 800 by 600
        // modal, handing the contract number over as custom param contractno.
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.setFormId("bos_list");
        listShowParameter.setBillFormId("fxyz_fileborrowprocess");
        listShowParameter.setCaption(keyName + "列表");
        listShowParameter.setCustomParam("contractno", contractno);
        StyleCss styleCss = new StyleCss();
        styleCss.setWidth("800");
        styleCss.setHeight("600");
        listShowParameter.getOpenStyle().setInlineStyleCss(styleCss);
        listShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        //显示表单
        getView().showForm(listShowParameter);
    }

    /**
     * 查看合同单据
     *
     * @param identification
     * @param billno
     */
    public void showFormulaViewBill(String identification, String billno) {
        // The source bill form id becomes the list's bill form and billno a custom param, shown in
        // a new main tab rather than a modal.
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.setBillFormId(identification);
        listShowParameter.setCustomParam("billno", billno);
        listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        getView().showForm(listShowParameter);
    }


    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // now is taken once so every row is compared with the same instant.
        Date now = new Date();
        List<Object> pkList = new ArrayList<>();
        List<Object> pkcolour = new ArrayList<>();
        AccountSqlQueryUtils queryUtils = new AccountSqlQueryUtils();
        BillList billList = this.getView().getControl(KEY_BILLLIST);
        IListDataProvider provider = billList.getListModel().getProvider();
        // Reads rows 0 up to getRealCount from the provider, so the scan covers every row the
        // provider reports, not only selected ones.
        DynamicObjectCollection collection = provider.getData(0, provider.getRealCount());
        for (int i = 0; i < collection.size(); i++) {
            DynamicObject dynamicObject = collection.get(i);
            Date aftdate = dynamicObject.getDate(FIELD_DATE);
            if (aftdate != null) {
                DynamicObject category = dynamicObject.getDynamicObject("fxyz_contractcategory");
                if (category != null) {
                    String number = category.getString("number");
                    // Rows missing the date or a category are skipped; queryDQTS supplies the day
                    // count for the category number.
                    int days = queryUtils.queryDQTS(number);
                    long time = aftdate.getTime();
                    // 24L makes the product long; in int, 25 days times 86,400,000 ms would be
                    // 2,160,000,000 and overflow.
                    long millis = days * 24L * 60 * 60 * 1000;
                    time = time + millis;
                    Date newDate = new Date(time);
                    // Example: a date 10 days ago with 30 days gives a point 20 days ahead, so the
                    // row joins pkList; the date itself is past, so it is not colored.
                    if (newDate.getTime() > now.getTime()) {
                        Object pk = dynamicObject.getPkValue();
                        pkList.add(pk);
                    }
                    if (aftdate.getTime() > now.getTime()) {
                        Object pk = dynamicObject.getPkValue();
                        pkcolour.add(pk);
                    }
                }
            }
        }
        // The query runs only when at least one row qualified.
        if (pkList.size() > 0) {
            AccountSqlQueryUtils.queryJZHTGB(pkList);
        }
        /**
         * 列表字段颜色
         */
        List<CellStyle> cellStyles = new ArrayList<>();
        // Coloring walks the current list rows and matches their primary keys against pkcolour
        // with equals, so both sources must yield equal key objects.
        ListSelectedRowCollection coll = billList.getCurrentListAllRowCollection();
        for (int i = 0; i < coll.size(); i++) {
            Object pk = coll.get(i).getPrimaryKeyValue();
            if (pkcolour.indexOf(pk) != -1) {
                CellStyle textCellStyle = new CellStyle();
                textCellStyle.setFieldKey(FIELD_DATE);
                textCellStyle.setRow(coll.get(i).getRowKey());
                textCellStyle.setForeColor(KEY_COLOR);
                cellStyles.add(textCellStyle);
            }
        }
        // The style list is set even when empty.
        billList.setCellStyle(cellStyles);
    }

    /**
     * Only delegates to the base class.
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
    }
}
