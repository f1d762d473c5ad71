// Stand-in for the host platform's kd.bos.logging.LogFactory.
package kd.bos.logging;

import java.util.Arrays;

public class LogFactory {
    public static Log getLog(Class<?> type) {
        return new Log() {
            // info drops its message and arguments in this stub, while the platform's logger
            // records info messages.
            public void info(String message, Object... args) {
            }

            public void error(String message, Object... args) {
                System.err.println(type.getSimpleName() + ": " + message + " " + Arrays.toString(args));
            }
        };
    }
}
