/*
 * Reads SMILES with SmilesImport and checks the resulting Molecule: implicit hydrogens, charges
 * and radicals (as text from hcr), ring closures, query mode, and a round trip through
 * SmilesExport. For the round trip, graph sorts atom and bond descriptions, so two molecules match
 * whatever order their atoms and bonds come in.
 */
package beldetia.marvin.io.formats.smiles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.formats.MolFormatException;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.jupiter.api.Test;

class SmilesRulesTest {

    /**
     * A false result from readMol fails the test here, so callers always get a parsed molecule.
     */
    private static Molecule read(String smiles, boolean query) throws MolFormatException {
        SmilesImport imp = new SmilesImport();
        imp.setQueryMode(query);
        Molecule m = new Molecule();
        assertTrue(imp.readMol(smiles, m));
        return m;
    }

    /** H count, charge and radical of each atom, e.g. "3/0/0 2/0/1". */
    private static String hcr(Molecule m) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < m.getAtomCount(); i++) {
            MolAtom a = m.getAtom(i);
            // A space is written only before atoms after the first, giving one triple per atom.
            sb.append(i > 0 ? " " : "").append(a.getImplicitHcount()).append('/')
                .append(a.getCharge()).append('/').append(a.getRadical());
        }
        return sb.toString();
    }

    @Test
    void implicitHydrogensTakeTheLowestNormalValence() throws Exception {
        assertEquals("1/0/0 1/0/0 1/0/0 1/0/0 1/0/0 1/0/0", hcr(read("c1ccccc1", false)));
        assertEquals("0/0/0 1/0/0 1/0/0 1/0/0 1/0/0 1/0/0", hcr(read("n1ccccc1", false)));
        // Sulfur carries two double and two single bonds, valence 6, so it gets no hydrogen; each
        // methyl gets three.
        assertEquals("3/0/0 0/0/0 0/0/0 0/0/0 3/0/0", hcr(read("CS(=O)(=O)C", false)));
        assertEquals("1/0/0 0/0/0", hcr(read("C#N", false)));
    }

    @Test
    void bracketAtomsWithFewerHydrogensAreRadicals() throws Exception {
        // [CH2] has one bond and two hydrogens, three of carbon's four, and the missing one
        // becomes radical 1 instead of an added hydrogen.
        assertEquals("3/0/0 2/0/1", hcr(read("C[CH2]", false)));
        assertEquals("4/1/0", hcr(read("[NH4+]", false)));
        assertEquals("0/1/0 0/-1/0", hcr(read("[Na+].[Cl-]", false)));
        // Four single bonds plus the + charge leave the nitrogen without hydrogens.
        assertEquals("3/0/0 0/1/0 3/0/0 3/0/0 3/0/0", hcr(read("C[N+](C)(C)C", false)));
    }

    @Test
    void ringClosuresWithPercentNumbers() throws Exception {
        // %12 is a two-digit ring label. The closure bond joins atom 0 to atom 2 and comes after
        // the two chain bonds, hence index 2.
        Molecule m = read("C%12CC%12", false);
        assertEquals(3, m.getBondCount());
        MolBond b = m.getBond(2);
        assertEquals(0, m.indexOf(b.getAtom1()));
        assertEquals(2, m.indexOf(b.getAtom2()));
        assertEquals(1, b.getType());
        // An unclosed ring label is an error, not a dangling bond, and the message carries a
        // position.
        MolFormatException ex = assertThrows(MolFormatException.class, () -> read("C1CC", false));
        assertTrue(ex.getMessage().contains("position 2"), ex.getMessage());
    }

    @Test
    void queryModeReadsAnyBondsAndAtomicNumbersWithoutHydrogens() throws Exception {
        // ~ is the any bond and [#7] gives the atom by atomic number; query mode adds no implicit
        // hydrogens, hence 0/0/0 for both atoms.
        Molecule m = read("C~[#7]", true);
        assertEquals(7, m.getAtom(1).getAtno());
        assertEquals(MolBond.ANY, m.getBond(0).getType());
        assertEquals("0/0/0 0/0/0", hcr(m));
        assertEquals("smarts", m.getInputFormat());
    }

    /** Sorted descriptions of the atoms and of the bonds with their atoms. */
    private static String graph(Molecule m) {
        List<String> atoms = new ArrayList<String>();
        List<String> bonds = new ArrayList<String>();
        for (int i = 0; i < m.getAtomCount(); i++) {
            atoms.add(atom(m.getAtom(i)));
        }
        for (int i = 0; i < m.getBondCount(); i++) {
            MolBond b = m.getBond(i);
            String a1 = atom(b.getAtom1());
            String a2 = atom(b.getAtom2());
            // The two atom descriptions are put in lexicographic order, so a bond reads the same
            // whichever end is atom1.
            bonds.add((a1.compareTo(a2) < 0 ? a1 + a2 : a2 + a1) + b.getType());
        }
        Collections.sort(atoms);
        Collections.sort(bonds);
        return atoms + " " + bonds;
    }

    private static String atom(MolAtom a) {
        return "(" + a.getSymbol() + (a.isAromatic() ? "ar" : "") + a.getMassno() + "H"
            + a.getImplicitHcount() + "q" + a.getCharge() + "r" + a.getRadical() + ")";
    }

    @Test
    void exportedSmilesReadsBackToTheSameGraph() throws Exception {
        // The mixture covers a mass label, an aromatic NH ring, biphenyl, a radical, a carboxylate
        // and an ammonium ion, each of which the export must write back.
        Molecule m = read("[13CH3]c1ccc[nH]1.c1ccccc1-c1ccccc1.C[CH2].[O-]C(=O)C=C.[NH4+]", false);
        m.setProperty("logP", "1.5");
        SmilesExport ex = new SmilesExport();
        // These options add the logP property as a tab-separated field, so the SMILES itself is
        // the text before the first tab.
        ex.open("smiles:x,T:logP:none");
        String out = (String) ex.convert(m);
        assertTrue(out.endsWith("\t1.5\t\n"), out);
        // Sorted descriptions must be equal, so atoms, bonds, charges, radicals and hydrogens all
        // survive export and re-import.
        assertEquals(graph(m), graph(read(out.substring(0, out.indexOf('\t')), false)));
    }
}
