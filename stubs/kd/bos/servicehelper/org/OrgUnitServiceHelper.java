// Stand-in for the host platform's kd.bos.servicehelper.org.OrgUnitServiceHelper.
package kd.bos.servicehelper.org;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/** The org structure: bos_adminorg rows, whose structure rows give the parent and level. */
public class OrgUnitServiceHelper {

    private static long parentOf(long orgId) {
        DynamicObject r = QueryServiceHelper.queryOne("bos_adminorg", "structure.viewparent parent",
                new QFilter[]{new QFilter("id", "=", orgId)});
        return r == null ? 0L : r.getLong("parent");
    }

    /** The orgs above an org, from the top one down. */
    public static List<Long> getAllSuperiorOrgs(String viewNumber, long orgId) {
        LinkedList<Long> out = new LinkedList<>();
        for (long p = parentOf(orgId); p != 0 && !out.contains(p); p = parentOf(p)) {
            out.addFirst(p);
        }
        return new ArrayList<>(out);
    }

    /** The orgs of one level of the structure. */
    public static List<Long> getOrgByLevel(String viewNumber, int level, boolean includeDisabled, boolean onlyBiz) {
        List<Long> out = new ArrayList<>();
        for (DynamicObject r : QueryServiceHelper.query("bos_adminorg", "id",
                new QFilter[]{new QFilter("structure.level", "=", level)}, "id")) {
            out.add(r.getLong("id"));
        }
        return out;
    }
}
