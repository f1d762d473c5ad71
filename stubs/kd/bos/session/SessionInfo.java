// Stand-in for the host platform's kd.bos.session.SessionInfo.
package kd.bos.session;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/** An online session, from the sessions the host keeps (host_session rows). */
public class SessionInfo {
    private final DynamicObject row;

    private SessionInfo(DynamicObject row) {
        this.row = row;
    }

    /** The sessions online now. */
    public static List<SessionInfo> getOnlineSessions() {
        List<SessionInfo> out = new ArrayList<>();
        for (DynamicObject r : QueryServiceHelper.query("host_session", "userid,username,logintime,orgid,loginip",
                new QFilter[0])) {
            out.add(new SessionInfo(r));
        }
        return out;
    }

    public long getUserId() {
        return row.getLong("userid");
    }

    public String getUserName() {
        return row.getString("username");
    }

    public String getLoginTime() {
        return row.getString("logintime");
    }

    public long getOrgId() {
        return row.getLong("orgid");
    }

    public String getLoginIP() {
        return row.getString("loginip");
    }
}
