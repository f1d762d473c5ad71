/*
 * Test seed loader. It reads a JSON resource and rewrites its month, day and minute placeholders
 * relative to the current clock. It then resets the shared Store and Session, loads the rewritten
 * seed and logs the given user in. The tests build expected values with month and label, so their
 * assertions hold in whatever month they run.
 */
package host;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Scanner;

import kd.bos.context.RequestContext;

/** Loads a seed from the test resources into a new store; M0- and M1- become this and last month, @D0 today. */
public final class Seeds {
    private Seeds() {
    }

    /**
     * Calendar.add rolls over years, so back 1 in January gives December of the previous year.
     */
    public static String month(int back) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -back);
        return new SimpleDateFormat("yyyy-MM").format(c.getTime());
    }

    /** The card label of this month (0) or an earlier one: 2026年3月. */
    public static String label(int back) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -back);
        // Calendar months are 0-based, hence the +1, and the month is not zero-padded.
        return c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月";
    }

    /** @T-90 becomes the time 90 minutes ago. */
    private static String times(String json) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("@T-(\\d+)").matcher(json);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            // Minutes are turned into milliseconds, so @T-90 becomes now minus 90 × 60000 =
            // 5,400,000 ms.
            long at = System.currentTimeMillis() - Long.parseLong(m.group(1)) * 60000;
            m.appendReplacement(sb, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(at)));
        }
        return m.appendTail(sb).toString();
    }

    public static void load(String resource, long user) {
        try (InputStream in = Seeds.class.getResourceAsStream("/" + resource)) {
            // The \A delimiter makes next() return the whole stream. A missing resource gives a
            // null stream, which Scanner rejects.
            String json = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
            // Both resets run before loading, so no records or session state carry over from an
            // earlier test.
            Store.reset();
            Session.reset();
            Store.get().loadSeed(times(json.replace("M0-", month(0) + "-").replace("M1-", month(1) + "-")
                    .replace("@D0", new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()))));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // A user who is not in the seed is still set, but with main org 0.
        RequestContext.get().setUser(user, Store.get().find("bos_user", user) == null ? 0
                : kd.bos.servicehelper.user.UserServiceHelper.getUserMainOrgId(user));
    }
}
