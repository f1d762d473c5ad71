/*
 * Serves the contract count report form, turning clicks on count cells into modal list views
 * filtered to the clicked row. registerListener hooks the report grid so that hyperLinkClick
 * receives each click, and the clicked field name decides which list opens and which custom
 * parameters it gets. Most branches read the row's fxyz_org reference and the month of the form's
 * fxyz_year value. The two static helpers turn that year and month into a first-day string and a
 * last-second string, which serve as the date range. The cloud-signing branch first queries
 * workflow executions itself and passes on the bill types it finds.
 */
package lbht.contract.ledgalm.report;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.ShowType;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.report.events.SortAndFilterEvent;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Report form plugin that is also the hyperlink listener it registers on the report grid, so grid
 * clicks come back to hyperLinkClick.
 */
public class AgreementTypeCountFiltPlugin extends AbstractReportFormPlugin implements HyperLinkClickListener {


    /**
     * Turns on filtering and sorting for every column the report passes in, after the base class
     * has applied its own settings.
     */
    @Override
    public void setSortAndFilter(List<SortAndFilterEvent> allColumns) {
        super.setSortAndFilter(allColumns);
        for(SortAndFilterEvent event : allColumns){
            event.setFilter(true);
            event.setSort(true);
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The control key must match the report list on the form; the listener is added here so it
        // is in place before any click.
        ReportList reportList = this.getControl("reportlistap");
        reportList.addHyperClickListener(this);

    }

    /**
     * Dispatches on the clicked column, and a click on any other column does nothing. Each branch
     * builds a fresh ListShowParameter and opens it modally. The target list must read the custom
     * parameters by these exact keys.
     */
    @Override
    public void hyperLinkClick(HyperLinkClickEvent event) {
        DynamicObject rowData = event.getRowData();
        String fieldName = event.getFieldName();
        if(fieldName.equals("fxyz_otherside")){//往来单位
            // Each row reference is read null-safely: when the row has no value, the matching id
            // keeps its initial value instead of failing.
            DynamicObject dd = rowData.getDynamicObject("fxyz_otherside");
            String orgId = "";
            if(dd!=null) {
                orgId = dd.getString("id");
            }
            dd = rowData.getDynamicObject("fxyz_name");
            String fxyz_name = "";
            if(dd!=null) {
                fxyz_name = dd.getString("id");
            }
            dd = rowData.getDynamicObject("fxyz_contractcategory");
            String fxyz_contractcategory = "";
            if(dd!=null) {
                fxyz_contractcategory = dd.getString("id");
            }
            // The organization is passed as its display text, not as an id.
            String orgtext = rowData.getString("fxyz_orgtext");

            ListShowParameter showParameter = new ListShowParameter();
            showParameter.setBillFormId("fxyz_contractparameter");
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            // The row's counterparty, type and category ids plus the org text let the contract
            // list show just the contracts counted in this cell.
            showParameter.getShowParameter().setCustomParam("agree_type_otherside", orgId);
            showParameter.getShowParameter().setCustomParam("agree_type_orgtext", orgtext);
            showParameter.getShowParameter().setCustomParam("agree_type_parent", fxyz_name);
            showParameter.getShowParameter().setCustomParam("agree_type_contractcategory", fxyz_contractcategory);
            this.getView().showForm(showParameter);

        }else if(fieldName.equals("fxyz_company_count")) { //法人主体往来单位数
            DynamicObject dd = rowData.getDynamicObject("fxyz_org");
            String orgId = "";
            if(dd!=null) {
                orgId = dd.getString("id");
            }
            ListShowParameter showParameter = new ListShowParameter();
            showParameter.setBillFormId("fxyz_otherside");
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            // Marker key typeCount with the org id; the next branch uses typeCount1 on the same
            // list, so the target list can tell the two kinds of click apart.
            showParameter.getShowParameter().setCustomParam("typeCount", "CountFilter");
            showParameter.getShowParameter().setCustomParam("fxyz_org", orgId);
            this.getView().showForm(showParameter);
        }else if(fieldName.equals("fxyz_company_qty")) { //签署合同的往来单位数
            DynamicObject dd = rowData.getDynamicObject("fxyz_org");
            String orgId = "";
            if(dd!=null) {
                orgId = dd.getString("id");
            }
            // The month comes from the report's fxyz_year field, not from the row, so every row
            // shares one range. Year and month are formatted out of the date and parsed back to
            // ints; for example, a value in March gives month 3.
            Date yearDate = (Date) this.getModel().getValue("fxyz_year");
            DateFormat format2= new SimpleDateFormat("yyyy");
            String year = format2.format(yearDate);
            format2= new SimpleDateFormat("MM");
            String month = format2.format(yearDate);

            // The start is yyyy-MM-dd of day 1 and the end is the last day at 23:59:59, so a
            // createdate comparison covers the whole last day.
            String beginDate = this.getFirstDayOfMonth(Integer.parseInt(year),Integer.parseInt(month));
            String endDate = this.getLastDayOfMonth(Integer.parseInt(year),Integer.parseInt(month));

            ListShowParameter showParameter = new ListShowParameter();
            showParameter.setBillFormId("fxyz_otherside");
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            // Same org and month range as the other count branches, but marked with typeCount1
            // instead of typeCount.
            showParameter.getShowParameter().setCustomParam("typeCount1", "CountFilter");
            showParameter.getShowParameter().setCustomParam("fxyz_org", orgId);
            showParameter.getShowParameter().setCustomParam("beginDate", beginDate);
            showParameter.getShowParameter().setCustomParam("endDate", endDate);
            this.getView().showForm(showParameter);
        }else if(fieldName.equals("fxyz_agreement_qty")) { //签署合同数
            DynamicObject dd = rowData.getDynamicObject("fxyz_org");
            String orgId = "";
            if(dd!=null) {
                orgId = dd.getString("id");
            }
            Date yearDate = (Date) this.getModel().getValue("fxyz_year");
            DateFormat format2= new SimpleDateFormat("yyyy");
            String year = format2.format(yearDate);
            format2= new SimpleDateFormat("MM");
            String month = format2.format(yearDate);

            String beginDate = this.getFirstDayOfMonth(Integer.parseInt(year),Integer.parseInt(month));
            String endDate = this.getLastDayOfMonth(Integer.parseInt(year),Integer.parseInt(month));

            ListShowParameter showParameter = new ListShowParameter();
            showParameter.setBillFormId("fxyz_contractparameter");
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            showParameter.getShowParameter().setCustomParam("typeCount", "CountFilter");
            showParameter.getShowParameter().setCustomParam("fxyz_org", orgId);
            showParameter.getShowParameter().setCustomParam("beginDate", beginDate);
            showParameter.getShowParameter().setCustomParam("endDate", endDate);
            this.getView().showForm(showParameter);
        }else if(fieldName.equals("fxyz_platform_qty")) { //合同模板使用数
            DynamicObject dd = rowData.getDynamicObject("fxyz_org");
            String orgId = "";
            if(dd!=null) {
                orgId = dd.getString("id");
            }
            Date yearDate = (Date) this.getModel().getValue("fxyz_year");
            DateFormat format2= new SimpleDateFormat("yyyy");
            String year = format2.format(yearDate);
            format2= new SimpleDateFormat("MM");
            String month = format2.format(yearDate);

            String beginDate = this.getFirstDayOfMonth(Integer.parseInt(year),Integer.parseInt(month));
            String endDate = this.getLastDayOfMonth(Integer.parseInt(year),Integer.parseInt(month));

            ListShowParameter showParameter = new ListShowParameter();
            showParameter.setBillFormId("fxyz_template");
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            showParameter.getShowParameter().setCustomParam("typeCount", "CountFilter");
            showParameter.getShowParameter().setCustomParam("fxyz_org", orgId);
            showParameter.getShowParameter().setCustomParam("beginDate", beginDate);
            showParameter.getShowParameter().setCustomParam("endDate", endDate);
            this.getView().showForm(showParameter);
        }else if(fieldName.equals("fxyz_agreement_yun_qty")) { //云合同系统网签量
            DynamicObject dd = rowData.getDynamicObject("fxyz_org");
            String orgId = "";
            if(dd!=null) {
                orgId = dd.getString("id");
            }
            Date yearDate = (Date) this.getModel().getValue("fxyz_year");
            DateFormat format2= new SimpleDateFormat("yyyy");
            String year = format2.format(yearDate);
            format2= new SimpleDateFormat("MM");
            String month = format2.format(yearDate);

            String beginDate = this.getFirstDayOfMonth(Integer.parseInt(year),Integer.parseInt(month));
            String endDate = this.getLastDayOfMonth(Integer.parseInt(year),Integer.parseInt(month));

            // Selects workflow executions whose bill type starts with fxyz_ and whose create date
            // falls within the month, including the last day up to 23:59:59.
            QFilter fbilltypQFilter = new QFilter("billtype", "like", "fxyz_%");
            QFilter beginQFilter = new QFilter("createdate", ">=", beginDate);
            QFilter endQFilter = new QFilter("createdate", "<=", endDate);
            DataSet lcslSet = QueryServiceHelper.queryDataSet(
                    "5",
                    "wf_execution",
                    "billno,suspensionstate,billtype",
                    new QFilter[]{fbilltypQFilter.and(beginQFilter).and(endQFilter)},
                    null
            );
            // Groups on all three selected fields, so each combination of bill number, suspension
            // state and bill type appears once however many execution rows it has.
            lcslSet = lcslSet.select("billno,suspensionstate,billtype").groupBy(new String[]{"billno","suspensionstate","billtype"}).finish();
            // Keeps only rows whose suspension state is the string 1; the loop below works from
            // this subset.
            DataSet suspendedSet = lcslSet.select(new String[]{"billno", "billtype","suspensionstate"}).where("suspensionstate = '1'");
            List<String> typeList = new ArrayList<>();
            Iterator<Row> itera = suspendedSet.iterator();
            while (itera.hasNext()) {
                Row row = itera.next();
                String billno = row.getString("billno");
                String billtype = row.getString("billtype");
                // Counterparty library and template bills are skipped, so their types never enter
                // the list.
                if(!(billtype.equals("fxyz_othersidelibrary") || billtype.equals("fxyz_template"))){//排除往来单位库和合同模板
                    QFilter numberQFilter = new QFilter("billno", "=", billno);
                    // Looks up the bill by number in its own entity. The type is added once per
                    // matching bill row, so the list can hold the same type several times, and a
                    // bill number with no match adds nothing.
                    DataSet billSet = QueryServiceHelper.queryDataSet(
                            "6",
                            billtype,
                            "id fxyz_agreement_yun_qty,fxyz_template.id templateId",
                            new QFilter[]{numberQFilter},
                            null
                    );
                    Iterator<Row> iteras = billSet.iterator();
                    while (iteras.hasNext()) {
                        // The row's fields are never read; the loop only counts matches.
                        iteras.next();
                        typeList.add(billtype);
                    }
                    billSet.close();
                }
            }
            // Each bill set is closed inside the loop, and the two outer sets are closed here,
            // after iteration, in reverse order of creation.
            suspendedSet.close();
            lcslSet.close();

            ListShowParameter showParameter = new ListShowParameter();
            showParameter.setBillFormId("wf_execution");
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            showParameter.getShowParameter().setCustomParam("typeCount", "CountFilter");
            // The collected type list goes to the workflow list together with the month range.
            showParameter.getShowParameter().setCustomParam("billtype", typeList);
            showParameter.getShowParameter().setCustomParam("beginDate", beginDate);
            showParameter.getShowParameter().setCustomParam("endDate", endDate);
            this.getView().showForm(showParameter);
        }

    }

    /**
     * 获取某年某月的第一天
     */
    public static String getFirstDayOfMonth(int year, int month) {
        // The calendar starts at the current moment, and only year, month and day are changed; the
        // date-only format below drops the time of day. Calendar.MONTH counts from 0, hence
        // month-1, and getMinimum(DATE) is 1, so month 3 yields day 1 of March.
        Calendar cal = Calendar.getInstance();
        //设置年份
        cal.set(Calendar.YEAR,year);
        //设置月份
        cal.set(Calendar.MONTH, month-1);
        //获取某月最小天数
        int firstDay = cal.getMinimum(Calendar.DATE);
        //设置日历中月份的最小天数
        cal.set(Calendar.DAY_OF_MONTH, firstDay);
        // The output carries no time part, so a >= comparison on it starts at midnight of day 1.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        return sdf.format(cal.getTime());
    }
    /**
     * 获取某年某月的最后一天（当天23:59:59）
     */
    public static String getLastDayOfMonth(int year,int month) {
        // Same steps as getFirstDayOfMonth, except that the day is then moved to the month's
        // actual length. getActualMaximum gives 28 to 31; for example, it gives 29 for month 2 in
        // a leap year.
        Calendar cal = Calendar.getInstance();
        //设置年份
        cal.set(Calendar.YEAR, year);
        //设置月份
        cal.set(Calendar.MONTH, month-1);
        //先置为1号，避免当前日期超出目标月天数时月份被顺延
        cal.set(Calendar.DAY_OF_MONTH, 1);
        //获取某月最大天数
        int lastDay = cal.getActualMaximum(Calendar.DATE);
        //设置日历中月份的最大天数
        cal.set(Calendar.DAY_OF_MONTH, lastDay);
        // The date is printed with its time and parsed back with a date-only pattern, which keeps
        // the day and resets the time to midnight.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        DateFormat format=new SimpleDateFormat("yyyy-MM-dd");
        Date lastDate;
        try {
            lastDate = format.parse(sdf.format(cal.getTime()));
            // One day in milliseconds is 86400000, which fits in an int. Adding it minus one moves
            // midnight to 23:59:59.999 of the same day, which prints as 23:59:59.
            int dayMis = 24 * 60 * 60 * 1000;
            long curMillisecond = lastDate.getTime();
            long resultMis = curMillisecond + (dayMis - 1);
            SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date resultDate = new Date(resultMis);
            return format2.format(resultDate);
        } catch (ParseException e) {
            // If parsing fails, the result is the last day with the current time of day instead of
            // 23:59:59.
            return sdf.format(cal.getTime());
        }
    }

}
