/*
 * Applies a report's head filters to a result DataSet and returns the filtered set. Each filter's
 * property is matched against the dataset's column names; some keys are first renamed to
 * display-name columns. Null tests and numeric values are rebuilt into conditions that are joined
 * into one QFilter. Timestamp columns are filtered at once by turning the column into text,
 * filtering, then turning it back. The joined conditions are applied in a single pass at the end,
 * and getDate parses date text taken from filter strings.
 */
package lbht.contract.ledgalm.utils;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.entity.report.FilterInfo;
import kd.bos.orm.query.QFilter;
import kd.scmc.im.report.helper.ReportGeneralOpHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 单据列表筛选FILTER
 */
public class FilterDUtils {

    /**
     * 单据列表筛选FILTER
     */

    public static DataSet HeaderFilter(DataSet resultDataSet, FilterInfo filterInfo) {
        // Null or empty head filters return the dataset unchanged.
        List<QFilter> headFilters = filterInfo.getHeadFilters();
        // cpList holds the two null-test operators, which are handled whatever the value;
        // dataTypeList holds the column types whose values get converted.
        List<String> cpList = Arrays.asList("is not null,is null".split(","));
        List<String> dataTypeList = Arrays.asList("BigDecimal,Long,Timestamp,Integer".split(","));
        if (headFilters != null && headFilters.size() > 0) {
            // 1 = 1 is a neutral seed, so every condition can be and-ed on, including the first.
            QFilter qFilter = new QFilter("1", "=", 1);
            for (int i = 0; i < headFilters.size(); i++) {
                QFilter filter = headFilters.get(i);
                String property = filter.getProperty();
                String cp = filter.getCP();
                Object value = filter.getValue();
                // The names are read again for each filter because the Timestamp branch replaces
                // resultDataSet.
                List<String> list = new ArrayList<>(Arrays.asList(resultDataSet.getRowMeta().getFieldNames()));
                for (String field : list) {
                    if ("fxyz_contractcategory".equals(property)) {
                        field = "fxyz_contractcategoryName";
                        property = "fxyz_contractcategoryName";
                        filter.__setProperty(property);
                    } else if ("fxyz_parent".equals(property)) {
                        field = "parentName";
                        property = "parentName";
                        filter.__setProperty(property);
                    } else if ("fxyz_name".equals(property)) {//合同ID
                        field = "idName";
                        property = "idName";
                        filter.__setProperty(property);
                    } else if ("fxyz_otherside".equals(property)) {
                        field = "othersideName";
                        property = "othersideName";
                        filter.__setProperty(property);
                    } else if ("fxyz_org".equals(property)) { // 组织
                        field = "name";
                        property = "name";
                        filter.__setProperty(property);
                    }
                    DataType dataType = resultDataSet.getRowMeta().getField(field).getDataType();
                    // Only the column whose name equals the property is filtered.
                    if (property.equals(field)) {
                        if (cpList.contains(cp) || (value != null && dataTypeList.contains(dataType.getName()))) {
                            if("is not null".equals(cp)){
                                // "is not null" also drops empty strings, and "is null" below also
                                // accepts them.
                                qFilter.and(new QFilter(property, "is not null", null)).and(new QFilter(property, "!=", ""));
                            }
                            else if(StringUtils.equals("is null", cp)){
                                QFilter orQFilter = new QFilter(property, "is null", null)
                                            .or(new QFilter(property, "=", ""));
                                    qFilter.and(orQFilter);
                            }

                            else if (dataType.getName().equals("BigDecimal")) {
                                String val = value.toString();
                                // The value goes through its text: a Double 12.5 becomes "12.5"
                                // and then BigDecimal 12.5, matching the column type. Integer and
                                // Long below work the same way.
                                BigDecimal bigDecimal = new BigDecimal(val);
                                qFilter.and(new QFilter(property, cp, bigDecimal));
                            }
                            else if (dataType.getName().equals("Integer")) {
                                String val = value.toString();
                                Integer intValue = new Integer(val);
                                qFilter.and(new QFilter(property, cp, intValue));
                            }
                            else if (dataType.getName().equals("Long")) {
                                String val = value.toString();
                                Long longValue = Long.valueOf(val);
                                qFilter.and(new QFilter(property, cp, longValue));
                            }
                            else if (dataType.getName().equals("Timestamp")) {

                                String val = value.toString();

                                 /*
                                 临时将日期字段转为字符串后再筛选
                                 */
                                resultDataSet = ReportGeneralOpHelper.changFiledDataType(resultDataSet, property, String.class);
                                // "=" matches on the text form, so any timestamp whose text
                                // contains the value passes.
                                if (cp.equals("=")) {
                                    QFilter dateFilter = new QFilter(property, "like", "%" + val + "%");
                                    /**
                                     * 在数据集上做日期模糊筛选
                                     */
                                    resultDataSet = resultDataSet.filter(dateFilter.toString());
                                } else if (!filter.toString().contains("AND")) {
                                    // A single bound such as ">" or "<=" compares the value itself.
                                    QFilter dateFilter = new QFilter(property, cp, value instanceof Date ? value : getDate(val));
                                    resultDataSet = resultDataSet.filter(dateFilter.toString());
                                } else {

                                    // 从原过滤条件文本中解析起止时间
                                    String startStr = filter.toString().split(">=")[1].split("AND")[0];
                                    // A range's filter text is shaped like prop >= 'start' AND
                                    // prop < 'end'.
                                    String endStr = filter.toString().split("<")[1];
                                    // startStr still holds quotes and spaces, such as " 'x' ";
                                    // getDate strips and trims them before parsing.
                                    Date startDate = getDate(startStr);
                                    Date endDate = getDate(endStr);
                                    // The range is half-open: from the start up to, but not
                                    // including, the end.
                                    QFilter dateFilter = new QFilter(property, ">=", startDate).and(new QFilter(property, "<", endDate));
                                    resultDataSet = resultDataSet.filter(dateFilter.toString());
                                }
                                // Timestamp filters act on the dataset directly, not through
                                // qFilter, and the column goes back to Timestamp so that callers
                                // see its first type.
                                resultDataSet = ReportGeneralOpHelper.changFiledDataType(resultDataSet, property, Timestamp.class);
                            }
                        } else {
                            // Other filters are added unchanged, using the possibly renamed
                            // property.
                            qFilter.and(filter);
                        }
                    }
                }

            }
            // All gathered conditions are applied in one filter pass.
            resultDataSet = resultDataSet.filter(qFilter.toString());
        }
        return resultDataSet;
    }


    /**
     * Expects the full "yyyy-MM-dd HH:mm:ss" form; date-only text fails to parse.
     */
    private static Date getDate(String date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d = null;
        try {
            if (date.contains("'")) {
                date = date.replaceAll("'", "").trim();
            }
            d = simpleDateFormat.parse(date);
        } catch (ParseException e) {
            // On a parse failure the trace is printed and null is returned.
            e.printStackTrace();
        }
        return d;
    }
}
