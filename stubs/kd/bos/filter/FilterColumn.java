// Stand-in for the host platform's kd.bos.filter.FilterColumn.
package kd.bos.filter;

import java.util.Arrays;

/** A filter column of a list, on a field, with default values. */
public class FilterColumn {
    private String fieldName;
    private Object[] defaultValues = new Object[0];

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public Object[] getDefaultValues() {
        return defaultValues;
    }

    public void setDefaultValues(Object... defaultValues) {
        this.defaultValues = defaultValues;
    }

    @Override
    public String toString() {
        return fieldName + (defaultValues.length == 0 ? "" : " default " + Arrays.toString(defaultValues));
    }
}
