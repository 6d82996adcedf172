/*
 * Tests LanguageRewriter against a rules file written under a temporary user home before any test
 * runs; a handler on its logger collects the warnings. One test checks that valid rules give name
 * runs and that malformed lines are logged. The other checks what happens while LicenseHandler
 * refuses every product: rewrite returns its argument unchanged, no recognizer is offered, and
 * text with Chinese characters raises LicenseException.
 */
package beldetia.naming.n2s;

import static org.junit.jupiter.api.Assertions.*;

import beldetia.license.LicenseHandler.LicenseException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LanguageRewriterTest {
    /**
     * Static so one directory serves setUp and every test.
     */
    @TempDir
    static Path home;
    static String oldHome;
    // held so that the logger, and its handler, outlive garbage collection
    static final Logger log = Logger.getLogger("beldetia.naming.n2s.LanguageRewriter");
    static final List<String> warnings = new ArrayList<>();

    @BeforeAll
    static void setUp() throws Exception {
        Path dir = Files.createDirectories(home.resolve(".beldetia/naming"));
        Files.writeString(dir.resolve("rewrite-rules.txt"),
                "# rules\n#option:refresh\n\n乙醇\tethanol\n甲\t\nno tab\na\t\tc\n");
        // setProperty returns the previous value, which tearDown restores.
        oldHome = System.setProperty("user.home", home.toString());
        log.addHandler(new Handler() {
            public void publish(LogRecord r) { warnings.add(r.getMessage()); }
            public void flush() {}
            public void close() {}
        });
    }

    @AfterAll
    static void tearDown() {
        System.setProperty("user.home", oldHome);
    }

    @Test
    void userRulesFileGivesNameRuns() {
        assertEquals("乙醇", LanguageRewriter.findChineseNamePart("本品为乙醇溶液"));
        assertEquals(List.of("Invalid line: no tab", "Invalid line: a\t\tc"), warnings);
    }

    @Test
    void withoutLicense() {
        String name = "乙醇";
        // assertSame shows the very same string object comes back when no rewriting is done.
        assertSame(name, LanguageRewriter.rewrite(name));
        assertNull(LanguageRewriter.getNameRunRecognizer());
        // Both strings contain Chinese characters and are refused, whether at the start or end,
        // while all-Latin "ethanol" passes.
        assertThrows(LicenseException.class, () -> LanguageRewriter.reportMissingLicense("乙醇x"));
        assertThrows(LicenseException.class, () -> LanguageRewriter.reportMissingLicense("x乙醇"));
        assertDoesNotThrow(() -> LanguageRewriter.reportMissingLicense("ethanol"));
    }
}
