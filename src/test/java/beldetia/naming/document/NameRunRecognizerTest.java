/*
 * Tests NameRunRecognizer, built from a four-string list of Chinese fragments and English words.
 * It checks the longest run of known fragments in text, the candidate runs taken from a sentence,
 * and that main stops at the licence check.
 */
package beldetia.naming.document;

import static org.junit.jupiter.api.Assertions.*;

import beldetia.license.LicenseHandler.LicenseException;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import org.junit.jupiter.api.Test;

class NameRunRecognizerTest {
    private final NameRunRecognizer r = NameRunRecognizer.create(List.of("乙醇", "ethanol", "甲基", "methyl"));

    @Test
    void mainStopsAtLicenseCheck() {
        InputStream in = System.in;
        // System.in is swapped for UTF-8 text and restored in finally, so other tests keep the
        // real stream.
        System.setIn(new ByteArrayInputStream("本品为乙醇溶液".getBytes(StandardCharsets.UTF_8)));
        try {
            // LicenseHandler.checkLicense throws for every product, so main fails with a message
            // naming the product.
            LicenseException e = assertThrows(LicenseException.class, () -> NameRunRecognizer.main(new String[0]));
            assertTrue(e.getMessage().contains("Chinese Name to Structure"), e.getMessage());
        } finally {
            System.setIn(in);
        }
    }

    @Test
    void findNamePartTakesLongestRun() {
        assertEquals("乙醇", r.findNamePart("本品为乙醇溶液"));
        // Two adjacent fragments form "甲基乙醇", which beats the shorter "乙醇" that comes first in the
        // text.
        assertEquals("甲基乙醇", r.findNamePart("乙醇或甲基乙醇"));
    }

    @Test
    void findNameCandidatesKeepsMostlyCjkRuns() {
        // the prime becomes an allowed "'"; the second run, "1234乙醇x", has too few CJK ideographs
        assertEquals(List.of("钠\t甲基'乙醇钠乙醇"), r.findNameCandidates("用甲基\u2032乙醇钠乙醇溶解，再加1234乙醇x5678溶"));
    }
}
