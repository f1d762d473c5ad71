// Stand-in for the host platform: the client session, which records what the views were told.
package host;

import java.util.ArrayList;
import java.util.List;

/** What the views were told (for the runner to print) and the flows started. */
public final class Session {
    private static final List<String> LOG = new ArrayList<>();
    private static final List<String> FLOWS = new ArrayList<>();

    private Session() {
    }

    public static void record(String line) {
        LOG.add(line);
    }

    /** The lines recorded since the last call, removed. */
    public static List<String> drain() {
        List<String> out = new ArrayList<>(LOG);
        LOG.clear();
        return out;
    }

    public static void flowStarted(String line) {
        FLOWS.add(line);
        record(line);
    }

    public static List<String> flows() {
        return FLOWS;
    }

    public static void reset() {
        LOG.clear();
        FLOWS.clear();
    }
}
