/*
 * List plugin that adjusts filtering. On filter container init it removes a business-unit column
 * from the common filter columns when the list contains one equal to the column it builds. In
 * setFilter it adds query conditions that depend on which custom parameter the caller passed. With
 * fxyz_contractno, rows are limited to that contract with status C or G. With
 * fxyz_inspectcontract, rows are limited to category HTLB-001, status C, F or G, a charge date
 * within the current calendar year, and a counterparty name equal to the parameter. When both
 * parameters are present, both sets of conditions are added.
 */
package lbht.contract.ledgalm.formplugin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.control.events.FilterContainerInitEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;

public class FilterContainerInit extends AbstractListPlugin {
    /**
     * 组织的低代码对象存入缓存中，存入的名称。
     */
    private static final String useorg = "useorg";

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        // 获取当前列表页面的过滤字段集合。
        List<FilterColumn> filterColumnList = args.getFilterContainerInitEvent().getCommonFilterColumns();
        // 构建业务单元过滤字段对象。
        CommonFilterColumn orgColumn = buildOrgFilterColumn();
        FilterContainerInitEvent filterContainerInitEvent = args.getFilterContainerInitEvent();
        args.setFilterContainerInitEvent(filterContainerInitEvent);
        // The column is freshly built, so contains and remove find a match only when
        // CommonFilterColumn's equality treats it as equal to a column already in the list.
        if (filterColumnList.contains(orgColumn)){
            filterColumnList.remove(orgColumn);
        }
    }

    /**
     * The column has key and field useorg.id, type enum, is mandatory, and is captioned "业务单元".
     */
    private CommonFilterColumn buildOrgFilterColumn() {
        CommonFilterColumn orgColumn = new CommonFilterColumn();
        orgColumn.setKey("useorg.id");
        orgColumn.setCaption(new LocaleString("业务单元"));
        orgColumn.setFieldName("useorg.id");
        orgColumn.setMustInput(true);
        orgColumn.setType("enum");
        return orgColumn;
    }



    /**
     * Cached JSON is turned back into a list of ComboItem. A blank or missing cache entry gives an
     * empty list.
     */
    private List<ComboItem> buildOrgComboItems() {// 业务单元
        String cacheString = this.getPageCache().get(useorg);
        if (StringUtils.isNotBlank(cacheString)) {
            return SerializationUtils.fromJsonStringToList(cacheString, ComboItem.class);
        }
        return new ArrayList<>();
    }

    /**
     * 设置列表过滤条件
     * @param e 设置过滤条件事件
     */
    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        //传入合同号时的合同过滤条件
        String contractno = (String) this.getView().getFormShowParameter().getCustomParam("fxyz_contractno");
        if (contractno != null) {
            // Only contracts with status C or G are kept for the given contract number.
            e.getQFilters().add(new QFilter("fxyz_contractno", "=",contractno));
            e.getQFilters().add(new QFilter("fxyz_status", "in",new String[]{"C","G"}));
        }
        //巡查合同号时合同过滤条件
        String fxyz_inspectcontract = (String) this.getView().getFormShowParameter().getCustomParam("fxyz_inspectcontract");
        if (fxyz_inspectcontract != null) {
            e.getQFilters().add(new QFilter("fxyz_contractcategory.number", "=","HTLB-001"));
            e.getQFilters().add(new QFilter("fxyz_status", "in",new String[]{"C","F","G"}));
            // The year bounds are passed as yyyy-MM-dd strings from the helpers below.
            e.getQFilters().add(new QFilter("fxyz_chargedate", ">=",getFirstDayOfYear()));
            e.getQFilters().add(new QFilter("fxyz_chargedate", "<=",getLastDayOfYear()));
            // The counterparty match runs through the entry rows of fxyz_entryentity and compares
            // names, not ids.
            e.getQFilters().add(new QFilter("fxyz_entryentity.fxyz_otherside.name" , "=",fxyz_inspectcontract));
        }
    }

    /**
     * 获取本年的第一天
     * @return 获取本年的第一天
     */
    private static String getFirstDayOfYear() {
        Calendar cal = Calendar.getInstance();
        // Only month and day change and the year stays current, so the minimum day of 1 gives
        // "yyyy-01-01".
        cal.set(Calendar.MONTH, Calendar.JANUARY);
        int firstDay = cal.getMinimum(Calendar.DATE);
        cal.set(Calendar.DATE, firstDay);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(cal.getTime());
    }

    /**
     * 获取本年的最后一天
     * @return 获取本年的最后一天
     */
    private static String getLastDayOfYear() {
        Calendar cal = Calendar.getInstance();
        // The month is set before getActualMaximum is called, so the maximum is December's 31 and
        // the result is "yyyy-12-31".
        cal.set(Calendar.MONTH, Calendar.DECEMBER);
        int lastDay = cal.getActualMaximum(Calendar.DATE);
        cal.set(Calendar.DATE, lastDay);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(cal.getTime());
    }
}
