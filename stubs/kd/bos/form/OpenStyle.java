// Stand-in for the host platform's kd.bos.form.OpenStyle.
package kd.bos.form;

/** How a form is shown: modal, in a new main tab, or in a container of its parent. */
public class OpenStyle {
    private ShowType showType;
    private StyleCss inlineStyleCss;
    private String targetKey;

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }

    public void setInlineStyleCss(StyleCss inlineStyleCss) {
        this.inlineStyleCss = inlineStyleCss;
    }

    public void setTargetKey(String targetKey) {
        this.targetKey = targetKey;
    }

    @Override
    public String toString() {
        String s = (showType == null ? "" : showType.toString()) + (targetKey == null ? "" : " in " + targetKey)
                + (inlineStyleCss == null ? "" : " " + inlineStyleCss);
        return s.trim();
    }
}
