// Stand-in for the host platform's kd.bos.dataentity.entity.LocaleString.
package kd.bos.dataentity.entity;

/** A text in the user's language (here: the one text given). */
public class LocaleString {
    private final String text;

    public LocaleString(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
