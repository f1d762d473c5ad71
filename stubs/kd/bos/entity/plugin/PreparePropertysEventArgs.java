// Stand-in for the host platform's kd.bos.entity.plugin.PreparePropertysEventArgs.
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.List;

/** The fields an operation plug-in asks to have loaded. */
public class PreparePropertysEventArgs {
    private final List<String> fieldKeys = new ArrayList<>();

    public List<String> getFieldKeys() {
        return fieldKeys;
    }
}
