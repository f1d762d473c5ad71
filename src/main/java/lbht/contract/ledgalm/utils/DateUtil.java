/*
 * Builds start-of-year and end-of-year dates in the default time zone and formats dates as
 * yyyy-MM-dd day strings.
 */
package lbht.contract.ledgalm.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具类
 */
public class DateUtil {

    /**
     * 格式化为 yyyy-MM-dd
     */
    public static String formatDate(Date date) {
        // Each call creates its own formatter because SimpleDateFormat holds state between calls.
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    /**
     * 某年第一天
     */
    public static Date getYearFirst(int year) {
        Calendar calendar = Calendar.getInstance();
        // clear() unsets every field, so only the year is set and the rest default to January 1,
        // 00:00:00.000.
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        return calendar.getTime();
    }

    /**
     * 某年最后一天
     */
    public static Date getYearLast(int year) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        // Rolling the day of year back from day 1 wraps to the last day, 365 or 366, without
        // changing the year, and the time stays midnight.
        calendar.roll(Calendar.DAY_OF_YEAR, -1);
        return calendar.getTime();
    }
}
