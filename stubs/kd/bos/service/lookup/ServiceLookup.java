// Stand-in for the host platform's kd.bos.service.lookup.ServiceLookup.
package kd.bos.service.lookup;

import host.Services;
import kd.bos.service.DispatchService;

/** Finds a service of a cloud app; here every app's DispatchService is the same. */
public class ServiceLookup {
    public static Object lookup(Class<?> type, String app) {
        if (type == DispatchService.class) {
            return new Services.Dispatch();
        }
        throw new IllegalArgumentException("no service " + type.getName());
    }
}
