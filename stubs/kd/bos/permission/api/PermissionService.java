// Stand-in for the host platform's kd.bos.permission.api.PermissionService.
package kd.bos.permission.api;

import java.util.List;

import kd.bos.orm.query.QFilter;

/** The permission service: superusers, permitted orgs and data rules. */
public interface PermissionService {
    boolean isSuperUser(long userId);

    List<Long> getUserOrgs(long userId);

    QFilter getOperationRuleFilter(String appId, String entityNum, String operationKey, StringBuilder rules);
}
