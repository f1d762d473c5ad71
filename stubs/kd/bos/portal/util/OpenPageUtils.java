// Stand-in for the host platform's kd.bos.portal.util.OpenPageUtils.
package kd.bos.portal.util;

import java.util.Map;

import host.Session;
import kd.bos.form.IFormView;

/** Opens an app's page; the stand-in records it. */
public class OpenPageUtils {
    public static void openApp(String appNumber, String formNumber, Map<String, Object> params, IFormView view) {
        Object custom = params == null ? null : params.get("customparameters");
        Session.record("open app " + appNumber + " " + (params == null ? "" : "appname=" + params.get("appname")
                + " appmainnumber=" + params.get("appmainnumber") + " customparameters=" + custom));
    }
}
