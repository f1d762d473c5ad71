// Stand-in for the host platform's kd.bos.form.control.AttachmentPanel.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.UploadListener;

/** An attachment panel; uploads and removals go to its upload listeners. */
public class AttachmentPanel extends Control {
    private final List<UploadListener> uploadListeners = new ArrayList<>();

    public void addUploadListener(UploadListener listener) {
        uploadListeners.add(listener);
    }

    public List<UploadListener> getUploadListeners() {
        return uploadListeners;
    }
}
