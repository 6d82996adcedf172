/*
 * Tests MolExporter writing molecules to streams and files as SMILES, MRV, the null format and
 * serialized objects, with MolImporter building the input and reading results back. The shared
 * export helper writes each SMILES string in turn and closes the exporter before reading the
 * buffer. Round-trip checks compare an order-independent signature of atoms and bonds, so a SMILES
 * rewritten in a different atom order still counts as equal. Files go into a JUnit temporary
 * directory.
 */
package beldetia.formats;

import beldetia.marvin.io.MolExportException;
import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class MolExporterTest {

    /**
     * JUnit creates a fresh directory for each test and deletes it afterwards.
     */
    @TempDir
    Path dir;

    /**
     * Returns everything written as UTF-8 text; close comes before toString so that trailing
     * output, such as the closing MRV tag, is already in the buffer.
     */
    private static String export(String format, String... smiles) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        MolExporter me = new MolExporter(out, format);
        for (String s : smiles) {
            me.write(MolImporter.importMol(s));
        }
        me.close();
        return out.toString("UTF-8");
    }

    @Test
    void moleculesAreWrittenToAStream() throws Exception {
        // Each molecule becomes one SMILES line ending in a bare newline.
        assertEquals("CCO\nc1ccccc1\n", export("smiles", "CCO", "c1ccccc1"));
        String mrv = export("mrv", "CCO", "C=O");
        assertTrue(mrv.startsWith("<?xml"));
        // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // number of occurrences: one cml root for the whole stream and one molecule element per
        // write.
        assertEquals(1, mrv.split("<cml>", -1).length - 1);
        assertEquals(2, mrv.split("<molecule ", -1).length - 1);
        assertTrue(mrv.trim().endsWith("</cml>"));
        assertTrue(mrv.contains("elementType=\"O\"") && mrv.contains("order=\"2\""));

        Molecule m = MolImporter.importMol("[13CH3][N+](C)(C)C");
        assertTrue(m.exportToFormat("mrv").contains("isotope=\"13\""));
        assertTrue(m.exportToFormat("mrv").contains("formalCharge=\"1\""));
        // Exporting through a document that wraps the molecule must give the same SMILES as
        // exporting the molecule itself.
        assertEquals(m.exportToFormat("smiles"), new MDocument(m).exportToFormat("smiles"));
    }

    @Test
    void writtenSmilesReadsBackToTheSameMolecule() throws Exception {
        // The cases cover radicals, charges, isotopes, fused and bridged rings, a triple bond, an
        // aromatic NH and a double bond between radical atoms.
        String[] cases = {"C[CH2]", "[NH4+].[Cl-]", "[2H]C([2H])([2H])O", "c1ccc2ccccc2c1",
            "C1CC2CCC1CC2", "CC(C)(C)C(=O)[O-]", "C#N", "c1cc[nH]c1", "[CH2]=[CH]"};
        for (String s : cases) {
            Molecule a = MolImporter.importMol(s);
            String written = a.exportToFormat("smiles");
            Molecule b = MolImporter.importMol(written);
            assertEquals(a.getAtomCount(), b.getAtomCount(), written);
            assertEquals(a.getBondCount(), b.getBondCount(), written);
            // Equal counts alone would miss a changed charge, isotope or hydrogen count, so the
            // signatures are compared as well; the message shows the written SMILES.
            assertEquals(signature(a), signature(b), s + " -> " + written);
        }
    }

    /**
     * Builds a key that does not depend on atom numbering: each atom contributes its symbol,
     * charge, mass number, aromatic flag, implicit hydrogen count and radical, followed by a list
     * of bond type plus neighbour symbol for each of its bonds.
     */
    private static String signature(Molecule m) {
        java.util.List<String> atoms = new java.util.ArrayList<String>();
        for (int i = 0; i < m.getAtomCount(); i++) {
            MolAtom a = m.getAtom(i);
            StringBuilder sb = new StringBuilder(a.getSymbol() + a.getCharge() + "/" + a.getMassno()
                + "/" + a.isAromatic() + "/" + a.getImplicitHcount() + "/" + a.getRadical() + ":");
            java.util.List<String> bonds = new java.util.ArrayList<String>();
            for (int j = 0; j < a.getBondCount(); j++) {
                bonds.add(a.getBond(j).getType() + a.getBond(j).getOtherAtom(a).getSymbol());
            }
            // Sorting the bonds and then the atom entries removes any dependence on atom and bond
            // order, which the writer is free to change.
            java.util.Collections.sort(bonds);
            atoms.add(sb.append(bonds).toString());
        }
        java.util.Collections.sort(atoms);
        return atoms.toString();
    }

    @Test
    void settingsAppendPropertyFields() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The fourth argument lists property names; each property is expected to follow the SMILES
        // as a tab-separated column.
        MolExporter me = new MolExporter(out, "smiles", false, new String[] {"logP"});
        Molecule m = MolImporter.importMol("CCO");
        m.setProperty("logP", "-0.31");
        me.write(m);
        me.close();
        assertEquals("CCO\t-0.31\n", out.toString("UTF-8"));
    }

    @Test
    void filesTextEncodingAndClosing() throws Exception {
        String out = dir.resolve("out.smi").toString();
        // MULTIPLE sends each molecule to its own file, numbered from 1 before the extension, and
        // the base name itself is not created.
        MolExporter multi = new MolExporter(out, "smiles", MolExporter.MULTIPLE, null, null);
        multi.write(MolImporter.importMol("CC"));
        multi.write(MolImporter.importMol("CCC"));
        multi.close();
        assertEquals("CC\n", Files.readString(dir.resolve("out1.smi")));
        assertEquals("CCC\n", Files.readString(dir.resolve("out2.smi")));
        assertFalse(new File(out).exists());

        ByteArrayOutputStream text = new ByteArrayOutputStream();
        // With true and a UTF-16 charset the line ends with the platform separator, not with the
        // bare newline that the plain stream constructor gave above.
        MolExporter t = new MolExporter(text, "smiles", true, null, "UTF-16");
        t.write(MolImporter.importMol("CC"));
        // C_FLUSH_STREAM pushes the text into the buffer without closing the stream, as the
        // closed-flag check further down confirms.
        t.close(MolExporter.C_FLUSH_STREAM);
        assertEquals("CC" + System.lineSeparator(), text.toString("UTF-16"));

        ByteArrayOutputStream none = new ByteArrayOutputStream();
        // The null format accepts writes but emits no bytes.
        MolExporter n = new MolExporter(none, "null");
        n.write(MolImporter.importMol("CC"));
        n.close();
        assertEquals(0, none.size());

        boolean[] closed = {false};
        // Records whether close reaches the underlying stream.
        ByteArrayOutputStream flushed = new ByteArrayOutputStream() {
            public void close() {
                closed[0] = true;
            }
        };
        MolExporter f = new MolExporter(flushed, "smiles");
        f.write(MolImporter.importMol("O"));
        f.close(MolExporter.C_FLUSH_STREAM);
        assertEquals("O\n", flushed.toString());
        assertFalse(closed[0]);
        // The exporter counts as closed even though its stream is still open, so a further write
        // fails with IOException.
        assertThrows(IOException.class, () -> f.write(MolImporter.importMol("C")));
        // A format without an export module and an unknown name both fail in the constructor,
        // before any write.
        assertThrows(MolExportException.class, () -> new MolExporter(none, "pdb"));
        assertThrows(MolExportException.class, () -> new MolExporter(none, "nonsense"));
    }

    @Test
    void serializedMoleculesAreReadBack() throws Exception {
        String ser = dir.resolve("mols.ser").toString();
        // The Molecule class name as format writes serialized molecules, and flag 0 puts all of
        // them in one file.
        MolExporter me = new MolExporter(ser, "beldetia.struc.Molecule", 0, null, null);
        for (String s : new String[] {"CCO", "CC", "C=O", "N"}) {
            Molecule m = MolImporter.importMol(s);
            m.setName(s);
            me.write(m);
        }
        me.close();
        MolImporter mi = new MolImporter(ser);
        // The format is reported as the Molecule class name, the same one that the
        // unguessable-format lookup gives for a .ser name.
        assertEquals("beldetia.struc.Molecule", mi.getFormat());
        assertEquals("CCO", mi.read().getName());
        // readDoc returns the second record, CC, with two atoms; skipRecord then passes C=O,
        // readRecordAsText returns N as text with a molecule element, and read finds nothing left.
        assertEquals(2, mi.readDoc(null, null).getMainMoleculeGraph().getAtomCount());
        assertTrue(mi.skipRecord());
        assertTrue(mi.readRecordAsText().contains("<molecule "));
        assertNull(mi.read());
        // A serialized stream is not rewindable and has no text lines, so the line count stays 0
        // and a fresh importer cannot estimate the record count, giving -1.
        assertFalse(mi.isRewindable());
        assertEquals(0, mi.getLineCount());
        mi.close();
        assertEquals(-1, new MolImporter(ser).estimateNumRecords());

        MolExporter multi = new MolExporter(dir.resolve("one.ser").toString(), "beldetia.struc.Molecule",
            MolExporter.MULTIPLE, null, null);
        multi.write(MolImporter.importMol("CC"));
        multi.write(MolImporter.importMol("CCC"));
        multi.close();
        // The second molecule, CCC with three atoms, lands in one2.ser.
        assertEquals(3, new MolImporter(dir.resolve("one2.ser").toString()).read().getAtomCount());

        ByteArrayOutputStream other = new ByteArrayOutputStream();
        try (ObjectOutputStream oos = new ObjectOutputStream(other)) {
            // A File is a valid serialized object but not a Molecule, so reading it through the
            // Molecule format must fail with InvalidClassException instead of returning the wrong
            // type.
            oos.writeObject(new File("mols.ser"));
        }
        MolImporter foreign = new MolImporter(new ByteArrayInputStream(other.toByteArray()), "beldetia.struc.Molecule");
        assertThrows(InvalidClassException.class, foreign::read);
    }

    @Test
    void onlyFormatsWithCoordinatesAreCleanable() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Only SMILES is expected to be non-cleanable here; the null format still reports true.
        assertFalse(new MolExporter(out, "smiles").isCleanable());
        assertTrue(new MolExporter(out, "mrv").isCleanable());
        assertTrue(new MolExporter(out, "null").isCleanable());
    }
}
