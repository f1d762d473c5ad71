// Stand-in for the host platform's kd.bos.dataentity.resource.ResManager.
package kd.bos.dataentity.resource;

/** Language resources; the stand-in has one language, so the text itself is returned. */
public class ResManager {
    public static String loadKDString(String text, String resourceId, String systemType) {
        return text;
    }
}
