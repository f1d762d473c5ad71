// Stand-in for the host platform's kd.bos.orm.query.QCP (comparison operators).
package kd.bos.orm.query;

public final class QCP {
    public static final String equals = "=";

    private QCP() {
    }
}
