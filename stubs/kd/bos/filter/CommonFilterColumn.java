// Stand-in for the host platform's kd.bos.filter.CommonFilterColumn.
package kd.bos.filter;

import java.util.Objects;

import kd.bos.dataentity.entity.LocaleString;

/** A common filter column; two are equal when their field names are. */
public class CommonFilterColumn extends FilterColumn {
    private String key;
    private LocaleString caption;
    private boolean mustInput;
    private String type;

    public void setKey(String key) {
        this.key = key;
    }

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FilterColumn && Objects.equals(getFieldName(), ((FilterColumn) o).getFieldName());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getFieldName());
    }
}
