// Stand-in for the host platform's kd.bos.servicehelper.AttachmentDto.
package kd.bos.servicehelper;

/** A stored attachment's file path and size. */
public class AttachmentDto {
    private final String resourcePath;
    private final long size;

    public AttachmentDto(String resourcePath, long size) {
        this.resourcePath = resourcePath;
        this.size = size;
    }

    public String getResourcePath() {
        return resourcePath;
    }

    public long getSize() {
        return size;
    }
}
