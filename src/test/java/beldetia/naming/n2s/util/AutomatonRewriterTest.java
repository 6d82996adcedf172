/*
 * Checks that AutomatonRewriter, built from alternating pattern and replacement strings, takes the
 * longest matching pattern at each position.
 */
package beldetia.naming.n2s.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import org.junit.jupiter.api.Test;

class AutomatonRewriterTest {
    @Test
    void longestMatchWins() {
        AutomatonRewriter r = new AutomatonRewriter(List.of("a", "1", "ab", "2", "abcd", "4"));
        // In "abcab", "abcd" fails at the fourth character, so "ab" becomes "2", "c" stays, and
        // the last "ab" becomes "2".
        assertEquals("2c2", r.rewrite("abcab"));
        String same = "xyz";
        assertSame(same, r.rewrite(same));
    }
}
