// Stand-in for the host platform's kd.bos.servicehelper.user.UserServiceHelper.
package kd.bos.servicehelper.user;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import host.Services;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/** Users and their departments: bos_user rows, whose entry rows name their departments. */
public class UserServiceHelper {

    private static List<Long> depts(long userId) {
        List<Long> ids = new ArrayList<>();
        for (DynamicObject r : QueryServiceHelper.query("bos_user", "entryentity.dpt dpt",
                new QFilter[]{new QFilter("id", "=", userId)}, "entryentity.seq")) {
            if (r.getLong("dpt") != 0) {
                ids.add(r.getLong("dpt"));
            }
        }
        return ids;
    }

    /** The current user's departments, with the fields asked for. */
    public static DynamicObjectCollection getCurrentUserDepts(String selectFields, boolean includeHidden) {
        return QueryServiceHelper.query("bos_adminorg", selectFields,
                new QFilter[]{new QFilter("id", "in", depts(RequestContext.get().getCurrUserId()))});
    }

    /** The user's main org: the department of the user's first entry row. */
    public static Long getUserMainOrgId(long userId) {
        List<Long> d = depts(userId);
        return d.isEmpty() ? 0L : d.get(0);
    }

    /** The users of those orgs (and of the orgs under them when includeSubOrg). */
    public static Set<Long> getAllUsersOfOrg(int type, List<Long> orgIds, boolean includeSubOrg, boolean onlyEnable) {
        Set<Long> orgs = new LinkedHashSet<>(orgIds);
        if (includeSubOrg) {
            for (Long org : orgIds) {
                orgs.addAll(Services.orgTree(org));
            }
        }
        Set<Long> users = new LinkedHashSet<>();
        for (DynamicObject r : QueryServiceHelper.query("bos_user", "id",
                new QFilter[]{new QFilter("entryentity.dpt", "in", orgs)}, "id")) {
            users.add(r.getLong("id"));
        }
        return users;
    }
}
