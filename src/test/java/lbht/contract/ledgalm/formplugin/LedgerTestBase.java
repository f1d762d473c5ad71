/*
 * Base class for the ledger form tests. It reseeds before each test and provides script running,
 * checks on printed lines and reads of stored fields.
 */
package lbht.contract.ledgalm.formplugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;

import host.Host;
import host.Seeds;
import host.Store;

/** The ledger forms' tests: ledger-seed.json as user 100 (张三, department 12). */
abstract class LedgerTestBase {
    @BeforeEach
    void seed() {
        Seeds.load("ledger-seed.json", 100);
    }

    static List<String> run(String... lines) {
        return Host.script(lines);
    }

    static void assertPrinted(List<String> out, String text) {
        // Passes if any printed line contains the text as a substring. The failure message is
        // built only when the check fails.
        assertTrue(out.stream().anyMatch(l -> l.contains(text)), () -> "no line with " + text + " in " + out);
    }

    static String stored(String entity, long id, String field) {
        // Fields come back as text, so numbers and flags are compared as strings.
        return Store.get().find(entity, id).getString(field);
    }
}
