/*
 * Tests AminoAcidSource, a shared instance whose parallel arrays hold three-letter names,
 * one-letter names, SMILES and two attach points, one index per entry. The first test checks the
 * 22 built-in entries. The second writes a dictionary under a temporary user home, points
 * customDictionaryPath at it and reloads. It then expects the custom entry to be appended after
 * the built-in ones, both in the arrays and in the exported molecules.
 */
package beldetia.marvin.io.formats.peptide;

import beldetia.struc.Molecule;
import beldetia.util.DotfileUtil;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Vector;

import static org.junit.jupiter.api.Assertions.*;

class AminoAcidSourceTest {

    @Test
    void theBuiltInDictionary() throws Exception {
        AminoAcidSource aas = AminoAcidSource.getInstance();
        String[] three = aas.getImportNamesWithThreeLetters();
        assertEquals(22, three.length);
        assertTrue(Arrays.asList(three).containsAll(Arrays.asList("Ala", "Trp", "Val", "H", "OH")));
        // Position of Ala in one array finds the same entry in every other array, because the
        // arrays are filled side by side.
        int ala = Arrays.asList(three).indexOf("Ala");
        assertEquals("A", aas.getImportNamesWithOneLetter()[ala]);
        assertEquals(1, aas.getImportFirtsAttachPoints()[ala]);
        // Attach points are 1-based atom positions in the entry's SMILES: 1 is the nitrogen (atom
        // 0), and the second point minus 1 is the carbonyl carbon.
        int carbonyl = aas.getImportSecondAttachPoints()[ala];
        Molecule m = new Molecule();
        assertTrue(new beldetia.marvin.io.formats.smiles.SmilesImport().readMol(aas.getImportSMILES()[ala], m));
        assertEquals(7, m.getAtom(0).getAtno());
        assertEquals(6, m.getAtom(carbonyl - 1).getAtno());
    }

    @Test
    void aCustomDictionaryInTheDotDirectoryIsAppended(@TempDir Path home) throws Exception {
        // Home and path are saved because the singleton and the system property outlive this test;
        // the finally block puts both back.
        String oldHome = System.getProperty("user.home");
        String oldPath = AminoAcidSource.customDictionaryPath;
        System.setProperty("user.home", home.toString());
        try {
            File dot = DotfileUtil.getDotDir();
            dot.mkdirs();
            Files.write(new File(dot, "custom_aminoacids.dict").toPath(),
                "# custom\nOrn O NC(CCCN)C=O 1 7\n".getBytes());
            AminoAcidSource.customDictionaryPath = dot + File.separator + "custom_aminoacids.dict";
            AminoAcidSource aas = AminoAcidSource.getInstance();
            assertTrue(aas.initDictionary());
            assertEquals(23, aas.getImportNamesWithThreeLetters().length);
            assertEquals("Orn", aas.getImportNamesWithThreeLetters()[22]);
            assertEquals(7, aas.getImportSecondAttachPoints()[22]);
            Vector mols = aas.getExportMols();
            assertEquals(23, mols.size());
            assertEquals(8, ((Molecule) mols.get(22)).getAtomCount());
            // Repeated calls hand back the same molecule objects instead of building new ones.
            assertSame(mols.get(0), aas.getExportMols().get(0));
        } finally {
            System.setProperty("user.home", oldHome);
            AminoAcidSource.customDictionaryPath = oldPath;
            // Reloading from the restored path means later tests do not see the custom entry.
            AminoAcidSource.getInstance().initDictionary();
        }
    }
}
