// Stand-in for the host platform's kd.bos.entity.AppMetadataCache.
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/** App metadata, read from the host's app rows (host_app). */
public class AppMetadataCache {
    public static AppInfo getAppInfo(String appNumber) {
        DynamicObject app = QueryServiceHelper.queryOne("host_app", "number,name,homenum",
                new QFilter[]{new QFilter("number", "=", appNumber)});
        return app == null ? null : new AppInfo(app.getString("number"), app.getString("name"), app.getString("homenum"));
    }
}
