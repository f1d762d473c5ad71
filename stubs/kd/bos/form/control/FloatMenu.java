// Stand-in for the host platform's kd.bos.form.control.FloatMenu.
package kd.bos.form.control;

/** A floating menu: a toolbar whose items are menu entries. */
public class FloatMenu extends Toolbar {
}
