/*
 * Checks the static helpers of MFileFormatUtil. They split a file or format string from the
 * options after a colon, take reading flags and a charset out of option text, and look up
 * extensions, export modules, JTF header fields and registered formats. The tests share no state.
 */
package beldetia.formats;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class MFileFormatUtilTest {

    @Test
    void fileNamesAndOptionsAreSplit() {
        assertArrayEquals(new String[] {"a/b.smi", "MULTISET"},
            MFileFormatUtil.splitFileAndOptions("a/b.smi:MULTISET"));
        // The colon before the port is part of the URL, so no options are split off and the second
        // element is null.
        assertArrayEquals(new String[] {"http://host:80/m.smi", null},
            MFileFormatUtil.splitFileAndOptions("http://host:80/m.smi"));
        // The drive-letter colon stays in the file name, while the later colon splits off x.
        assertArrayEquals(new String[] {"C:\\dir\\m.smi", "x"},
            MFileFormatUtil.splitFileAndOptions("C:\\dir\\m.smi:x"));
        // An empty format before the colon comes back as null, not as an empty string.
        assertArrayEquals(new String[] {null, "MULTISET"}, MFileFormatUtil.splitFormatAndOptions(":MULTISET"));
        assertArrayEquals(new String[] {"smiles", null}, MFileFormatUtil.splitFormatAndOptions("smiles"));
    }

    @Test
    void readingOptionsAndTheCharsetAreTakenOut() {
        String[] ss = {"smiles", "MULTISET,x,NOMOLMOVIE"};
        // The known flag words are ORed into the return value and removed from the array in place,
        // which leaves only the unknown option x in ss[1].
        assertEquals(MFileFormatUtil.MULTISET | MFileFormatUtil.NOMOLMOVIE,
            MFileFormatUtil.preprocessFormatAndOptions(ss));
        assertEquals("x", ss[1]);
        // The charset entry is removed and the remaining parts are joined again by colons; a
        // format whose only option is a charset comes back bare.
        assertArrayEquals(new String[] {"UTF-16", "smiles:T:a"},
            MFileFormatUtil.getEncodingFromOptions("smiles:charset=UTF-16,T:a"));
        assertArrayEquals(new String[] {"UTF-16", "mrv"},
            MFileFormatUtil.getEncodingFromOptions("mrv:charset=UTF-16"));
    }

    @Test
    void extensionsAndFormatsAreLookedUp() {
        assertEquals(".smi", MFileFormatUtil.getKnownExtension("dir/a.smi"));
        assertNull(MFileFormatUtil.getKnownExtension("a.txt"));
        // A .ser name maps to the Molecule class name as its format, while a guessable extension
        // and a null name both give null.
        assertEquals("beldetia.struc.Molecule", MFileFormatUtil.getUnguessableFormat("a.ser"));
        assertNull(MFileFormatUtil.getUnguessableFormat("a.smi"));
        assertNull(MFileFormatUtil.getUnguessableFormat(null));
        // No export module exists for pdb, but smiles gets one even with options attached.
        assertNull(MFileFormatUtil.createExportModule("pdb"));
        assertNotNull(MFileFormatUtil.createExportModule("smiles:T:a"));
        // Two adjacent tabs give an empty field, and a line without a tab is not taken as a JTF
        // header.
        assertArrayEquals(new String[] {"ID", "", "CD_STRUCTURE"}, MFileFormatUtil.getJTFFields("ID\t\tCD_STRUCTURE"));
        assertNull(MFileFormatUtil.getJTFFields("no tab"));
        MFileFormat smiles = MFileFormatUtil.findFormats("smiles", 0, 0)[0];
        // When each format is asked about its own name, smiles must rank with a lower priority
        // number than smarts.
        assertTrue(smiles.getPriority("smiles") < MFileFormatUtil.findFormats("smarts", 0, 0)[0].getPriority("smarts"));
        assertEquals(1, MFileFormatUtil.findFormats("chime", 0, 0)[0].getPriority(null));
        assertEquals(2, MFileFormatUtil.findFormats(null, MFileFormat.F_XML, MFileFormat.F_XML).length);
    }
}
