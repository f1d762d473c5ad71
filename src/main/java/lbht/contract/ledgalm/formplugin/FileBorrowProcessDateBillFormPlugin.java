/*
 * Seeds a new borrow or return date record from the caller's custom parameters: the contract
 * number, today as the check date, and an access method chosen by the "operName" parameter.
 */
package lbht.contract.ledgalm.formplugin;

import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.LocaleString;

/**
 * @Description: 借阅归还日期表单插件
 **/
public class FileBorrowProcessDateBillFormPlugin extends AbstractBillPlugIn {


    /**
     * 自定义插件的创建事件
     *
     * @param e
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        this.getModel().setValue("fxyz_contractno", this.getView().getFormShowParameter().getCustomParam("contractno"));
        this.getModel().setValue("fxyz_checkborrowdate", new Date());
        String operName = (String) this.getView().getFormShowParameter().getCustomParam("operName");//接受传递过来的操作名称，并且通过判断操作名称进行对表单字段值的改动
        // "档案借阅" sets access method "1". "档案归还" sets "2", fills the expected date with now, copies
        // the borrow reason, and renames the field's caption. Any other or missing operName leaves
        // the access method unset.
        if ("档案借阅".equals(operName)) {
            this.getModel().setValue("fxyz_accessmethod", "1");
        } else if ("档案归还".equals(operName)) {
            this.getModel().setValue("fxyz_accessmethod", "2");
            this.getModel().setValue("fxyz_expectedreturndate",new Date());
            this.getModel().setValue("fxyz_borrowreason",this.getView().getFormShowParameter().getCustomParam("borrowreason"));
            // The map holds the single caption entry that updateControlMetadata applies to the
            // fxyz_expectedreturndate control.
            Map<String, Object> props = new HashMap<>(1);//更新fxyz_expectedreturndate文本字段的名称为 "归还日期"
            props.put("caption", new LocaleString("归还日期"));
            this.getView().updateControlMetadata("fxyz_expectedreturndate",props);
        }
    }
}
