// Stand-in for the host platform's kd.bos.form.control.events.UploadListener.
package kd.bos.form.control.events;

public interface UploadListener {
    default void afterUpload(UploadEvent evt) {
    }

    default void remove(UploadEvent evt) {
    }
}
