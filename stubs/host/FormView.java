// Stand-in for the host platform: an open form (filled in with the form host).
package host;

public abstract class FormView implements kd.bos.form.IFormView {
    public abstract String mainToolbar();
}
