package beldetia.formats.recognizer;

import beldetia.formats.MolFormatException;
import beldetia.formats.MolInputStream;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.*;

class RecognitionSubsystemTest {

    private static String format(String text, String fileName) throws Exception {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        return new MolInputStream(new ByteArrayInputStream(b), null, null, fileName).getFormat();
    }

    private static final String MOLFILE = "name\n  program\n\n"
        + "  2  1  0  0  0  0  0  0  0  0999 V2000\n"
        + "    0.0000    0.0000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0\n"
        + "    1.0000    0.0000    0.0000 O   0  0  0  0  0  0  0  0  0  0  0  0\n"
        + "  1  2  1  0  0  0  0\nM  END\n";

    private static final String V3000 = "name\n  program\n\n"
        + "  0  0  0     0  0            999 V3000\n"
        + "M  V30 BEGIN CTAB\nM  V30 COUNTS 1 0 0 0 0\nM  V30 BEGIN ATOM\n"
        + "M  V30 1 C 0 0 0 0\nM  V30 END ATOM\nM  V30 END CTAB\nM  END\n";

    private static final String CUBE = "cube file\nelectron density\n"
        + "    1    0.000000    0.000000    0.000000\n"
        + "    2    0.100000    0.000000    0.000000\n"
        + "    2    0.000000    0.100000    0.000000\n"
        + "    2    0.000000    0.000000    0.100000\n"
        + "    6    0.000000    0.000000    0.000000    0.000000\n"
        + " 1.0E-01 2.0E-01 3.0E-01 4.0E-01 5.0E-01 6.0E-01\n";

    @Test
    void eachRecognizerNamesItsFormat() throws Exception {
        assertEquals("smiles", format("CC(=O)O\nc1ccccc1\n", null));
        assertEquals("smarts", format("[#6]~[#7]", null));
        assertEquals("mol", format(MOLFILE, null));
        assertEquals("mol:V3", format(V3000, null));
        assertEquals("sdf", format(MOLFILE + "$$$$\n", null));
        assertEquals("sdf", format(MOLFILE + ">  <NAME>\nname\n\n>  <ID>\n\n$$$$\n", null));
        assertEquals("rxn", format("$RXN\n\n  program\n\n  1  1\n", null));
        assertEquals("rdf", format("$RDFILE 1", null));
        assertEquals("mrv", format("<?xml version=\"1.0\"?>\n<cml>\n</cml>\n", null));
        assertEquals("pdb", format("HEADER    PROTEIN\nATOM      1  N   ALA A   1      "
            + "11.104   6.134  -6.504  1.00  0.00           N\n", null));
        assertEquals("xyz", format("2\nwater\nO 0.0 0.0 0.0\nH 0.0 0.0 1.0\n", null));
        assertEquals("cube", format(CUBE, null));
        assertEquals("gout", format(" Entering Gaussian System, Link 0=g16\n Input=water.gjf\n", null));
        assertEquals("inchi", format("InChI=1S/CH4/h1H4", null));
        assertEquals("mol2", format("@<TRIPOS>MOLECULE\nwater\n", null));
        assertEquals("jtf", format("ID\tCD_STRUCTURE\tNAME\n1\tCCO\tethanol\n", null));
        assertEquals("dna", format("ACGT", null));
        assertEquals("rna", format("ACGU", null));
        assertEquals("peptide:1", format("ACDEFGHIK", null));
        assertEquals("peptide:3", format("AlaGlyCys", null));
        assertEquals("abbrevgroup", format("Et\tC[CH2]", null));
        assertEquals("sybyl", format("   3 MOL", null));
        assertEquals("cdx", format("VjCD0100\u0004\u0003\u0002\u0001\0\0\0\0\0\0", null));
        assertEquals("chime", format("0LB3A4Z$Y9vR^3Zb", null));
        assertEquals("base64", format("H4sIAAAAAAAAAA==\nAAAAAAAAAAAAAAAA\n", null));
    }

    @Test
    void theFileNameDecidesAmbiguousContent() throws Exception {
        assertEquals("smarts", format("CC", "a.sma"));
        assertEquals("smiles", format("CC", "a.smi"));
        assertEquals("smiles", format("CC", null));
    }

    @Test
    void shortFirstLinesRuleOutAFormatWithoutFailing() throws Exception {
        assertNotEquals("cdx", format("VjCD0100\n", null));
        assertThrows(MolFormatException.class, () -> format(">  <\n", null));
        assertDoesNotThrow(() -> format("(INDEX\n", null));
    }

    @Test
    void unrecognizedTextIsReportedWithAnExcerpt() {
        MolFormatException ex = assertThrows(MolFormatException.class,
            () -> format("hello world!\nsecond line\n", null));
        assertTrue(ex.getMessage().startsWith("Cannot recognize format ("));
        assertTrue(ex.getMessage().contains("Unrecognized file contents:\nhello world!\nsecond line"));
    }
}
