// Stand-in for the host platform: its permission service and service dispatcher.
package host;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.PermissionService;
import kd.bos.service.DispatchService;
import kd.bos.servicehelper.QueryServiceHelper;

/** Services computed from the store: superusers (perm_superuser), permitted orgs (perm_userorg). */
public final class Services {
    private Services() {
    }

    /** An org and every org under it in the structure (structure.viewparent), the org first. */
    public static List<Long> orgTree(long root) {
        List<Long> orgs = new ArrayList<>();
        orgs.add(root);
        for (int i = 0; i < orgs.size(); i++) {
            for (DynamicObject r : QueryServiceHelper.query("bos_adminorg", "id",
                    new QFilter[]{new QFilter("structure.viewparent", "=", orgs.get(i))}, "id")) {
                if (!orgs.contains(r.getLong("id"))) {
                    orgs.add(r.getLong("id"));
                }
            }
        }
        return orgs;
    }

    public static final class Permissions implements PermissionService {
        public boolean isSuperUser(long userId) {
            return QueryServiceHelper.exists("perm_superuser", new QFilter[]{new QFilter("user", "=", userId)});
        }

        public List<Long> getUserOrgs(long userId) {
            List<Long> orgs = new ArrayList<>();
            for (DynamicObject r : QueryServiceHelper.query("perm_userorg", "org",
                    new QFilter[]{new QFilter("user", "=", userId)})) {
                orgs.add(r.getLong("org"));
            }
            return orgs;
        }

        /** No data rules are kept: a filter that holds for every row. */
        public QFilter getOperationRuleFilter(String appId, String entityNum, String operationKey, StringBuilder rules) {
            return QFilter.of("1 = 1");
        }
    }

    /** Dispatches calls to the permission service by method name. */
    public static final class Dispatch implements DispatchService {
        public Object invoke(String factory, String serviceName, String methodName, Object... args) {
            if (!"PermissionService".equals(serviceName)) {
                throw new IllegalArgumentException("no service " + serviceName);
            }
            long user = Values.toDecimal(args[0]).longValue();
            switch (methodName) {
                case "isSuperUser":
                    return new Permissions().isSuperUser(user);
                case "getUserOrgs":
                    return new Permissions().getUserOrgs(user);
                default:
                    throw new IllegalArgumentException("no method " + methodName);
            }
        }
    }
}
