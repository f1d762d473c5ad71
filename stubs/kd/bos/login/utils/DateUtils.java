// Stand-in for the host platform's kd.bos.login.utils.DateUtils.
package kd.bos.login.utils;

import java.util.Date;

import host.Values;

public class DateUtils {
    /** Reads yyyy-MM-dd HH:mm:ss (or yyyy-MM-dd); null when the text is not a date. */
    public static Date parseDate(String text) {
        return Values.parseDate(text);
    }
}
