// Stand-in for the host platform's kd.bos.form.control.Vector.
package kd.bos.form.control;

public class Vector extends Control {
}
