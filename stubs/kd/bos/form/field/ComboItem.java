// Stand-in for the host platform's kd.bos.form.field.ComboItem.
package kd.bos.form.field;

/** One choice of a combo: its caption and value. */
public class ComboItem {
    private String caption;
    private String value;

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
