/*
 * Limits the billlistap list to rows whose fxyz_contractno equals the "contractno" custom
 * parameter; without that parameter the list stays unfiltered.
 */
package lbht.contract.ledgalm.formplugin;

import java.util.EventObject;

import kd.bos.entity.filter.FilterParameter;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;

/**
 * @Description: 借阅归还日期列表插件
 **/
public class FileBorrowProcessDateBillListPlugin  extends AbstractListPlugin {


    /**
     * 自定义插件列表的创建事件
     *
     * @param e
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        FilterParameter filterParameter = new FilterParameter();
        String contractno = (String) this.getView().getFormShowParameter().getCustomParam("contractno");
        if (contractno != null){
            filterParameter.setFilter(new QFilter("fxyz_contractno", "=", contractno));
            BillList billList = this.getView().getControl("billlistap");
            // The condition is placed directly on the list control.
            billList.setFilter(new QFilter("fxyz_contractno", "=", contractno));
        }
    }
}
