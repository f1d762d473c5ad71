// Stand-in for the host platform's kd.bos.servicehelper.DispatchServiceHelper.
package kd.bos.servicehelper;

import java.util.Arrays;

import host.Session;

/**
 * Calls a service of another cloud app. The integration flow server is not rebuilt: a started
 * flow is recorded with its number and inputs.
 */
public class DispatchServiceHelper {
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        if ("IscFlowService".equals(serviceName) && "start".equals(methodName)) {
            Session.flowStarted("flow started " + params[0] + " " + params[1]);
        } else {
            Session.record("service called " + appId + "." + serviceName + "." + methodName + " " + Arrays.toString(params));
        }
        return null;
    }
}
