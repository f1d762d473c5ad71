// Stand-in for the host platform's kd.bos.form.field.events.BeforeF7SelectEvent.
package kd.bos.form.field.events;

import java.util.EventObject;

import kd.bos.form.FormShowParameter;

/** Raised before a reference picker opens, with the list parameter it opens with. */
public class BeforeF7SelectEvent extends EventObject {
    private final FormShowParameter formShowParameter;

    public BeforeF7SelectEvent(Object source, FormShowParameter formShowParameter) {
        super(source);
        this.formShowParameter = formShowParameter;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }
}
