// Stand-in for the host platform's kd.bos.service.DispatchService.
package kd.bos.service;

/** Calls a method of a named service. */
public interface DispatchService {
    Object invoke(String factory, String serviceName, String methodName, Object... args);
}
