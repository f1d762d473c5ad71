/*
 * Looks up the dispatch service registered under "base" and invokes PermissionService.getUserOrgs
 * with one user id, returning the result as organization ids.
 */
package lbht.contract.ledgalm.utils;

import java.util.List;

import kd.bos.service.DispatchService;
import kd.bos.service.lookup.ServiceLookup;

/**
 * @Description: 有权限的信息工具类
 * @ClassName: PermissionsInformationUtil
 */
public class PermissionsInformationUtil {
    public static List<Long> getAllPermOrgs(Long userId){
        DispatchService service = (DispatchService) ServiceLookup.lookup(DispatchService.class, "base");
        return (List<Long>) service.invoke("kd.bos.service.ServiceFactory",
                "PermissionService", "getUserOrgs", new Object[]{userId});
    }
}
