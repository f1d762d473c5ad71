// Stand-in for the host platform's kd.bos.form.control.events.UploadEvent.
package kd.bos.form.control.events;

import java.util.EventObject;

/** Files uploaded or removed; each url is a map holding at least "uid". */
public class UploadEvent extends EventObject {
    private final Object[] urls;

    public UploadEvent(Object source, Object[] urls) {
        super(source);
        this.urls = urls;
    }

    public Object[] getUrls() {
        return urls;
    }
}
