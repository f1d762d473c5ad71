// Stand-in for the host platform's kd.bos.logging.Log.
package kd.bos.logging;

/** A logger; the stand-in writes to standard error. */
public interface Log {
    void info(String message, Object... args);

    void error(String message, Object... args);
}
