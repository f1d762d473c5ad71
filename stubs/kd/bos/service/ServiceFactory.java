// Stand-in for the host platform's kd.bos.service.ServiceFactory.
package kd.bos.service;

import host.Services;
import kd.bos.permission.api.PermissionService;

/** Looks up the host's services by interface. */
public class ServiceFactory {
    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> type) {
        if (type == PermissionService.class) {
            return (T) new Services.Permissions();
        }
        throw new IllegalArgumentException("no service " + type.getName());
    }
}
