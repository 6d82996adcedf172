/*
 * Tests MolImporter on single strings, byte streams, temporary files and a local HTTP server. It
 * covers format recognition, record-by-record reading with counters and positions, skipping and
 * seeking, progress monitors, the molecule iterator, the MULTISET, MOLMOVIE and query options, and
 * the abbreviated-group format. Most tests read MOLS from a fresh file or stream, so none depends
 * on the read position left by another.
 */
package beldetia.formats;

import beldetia.marvin.util.MProgressMonitor;
import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.sgroup.SuperatomSgroup;
import beldetia.util.iterator.MoleculeIterator;
import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class MolImporterTest {
    /**
     * Each line holds a SMILES, a space and the molecule name. The first line with its newline is
     * 12 bytes, which the tell check after the first read relies on.
     */
    static final String MOLS = "CCO ethanol\nc1ccccc1 benzene\nC methane\nCC(=O)O acid\n";

    @TempDir
    Path dir;

    /**
     * Writes the text as UTF-8 to a file in the temporary directory and returns its path, for the
     * constructors that take a file name.
     */
    private String file(String name, String text) throws Exception {
        File f = dir.resolve(name).toFile();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f.getPath();
    }

    /**
     * A byte stream carries no file name, so the options string decides the format, or the content
     * does when the options are null; such input cannot be rewound.
     */
    private static MolImporter bytes(String text, String options) throws Exception {
        return new MolImporter(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), options);
    }

    @Test
    void moleculesFromStringsAndBytes() throws Exception {
        Molecule benzene = MolImporter.importMol("c1ccccc1");
        assertEquals(6, benzene.getAtomCount());
        for (int i = 0; i < 6; i++) {
            MolAtom a = benzene.getAtom(i);
            // Every lowercase ring carbon must come out aromatic with one implicit hydrogen.
            assertTrue(a.getAtno() == 6 && a.isAromatic() && a.getImplicitHcount() == 1);
        }
        assertEquals(4, MolImporter.importMol("CC(=O)O".getBytes()).getAtomCount());
        MolAtom n = MolImporter.importMol("[NH4+]").getAtom(0);
        assertEquals(7, n.getAtno());
        assertEquals(1, n.getCharge());
        assertEquals(4, n.getImplicitHcount());
        Molecule parts = new Molecule();
        // The dot-separated fragments go into the given molecule as two atoms with no bond between
        // them, and true reports that a molecule was read.
        assertTrue(MolImporter.importMol("C.C", parts));
        assertEquals(2, parts.getAtomCount());
        assertEquals(0, parts.getBondCount());
        MDocument doc = MolImporter.importDoc("CCO".getBytes());
        assertEquals(3, doc.getMainMoleculeGraph().getAtomCount());
    }

    @Test
    void badInputIsAFormatException() throws Exception {
        // An unclosed ring number fails with MolFormatException.
        assertThrows(MolFormatException.class, () -> MolImporter.importMol("C1CC"));
        MolFormatException ex = assertThrows(MolFormatException.class,
            () -> MolImporter.importMol("hello world!"));
        // The message states that the format was not recognized and quotes the input.
        assertTrue(ex.getMessage().contains("Cannot recognize format"));
        assertTrue(ex.getMessage().contains("hello world!"));
        // Empty input gives null, not an exception.
        assertNull(MolImporter.importMol(""));
        // InChI text also fails, with a message that names the inchi format.
        ex = assertThrows(MolFormatException.class, () -> MolImporter.importMol("InChI=1S/CH4/h1H4"));
        assertTrue(ex.getMessage().contains("inchi"));
    }

    @Test
    void aSmilesFileIsReadRecordByRecord() throws Exception {
        MolImporter mi = new MolImporter(file("mols.smi", MOLS));
        assertEquals("smiles", mi.getFormat());
        Molecule m = mi.read();
        assertEquals("ethanol", m.getName());
        assertEquals(1, mi.getRecordCount());
        assertEquals(1, mi.getLineCount());
        // tell is the byte offset after the first record: 12 for "CCO ethanol" plus its newline.
        assertEquals(12, mi.tell());
        assertEquals(4, mi.estimateNumRecords());
        // readMol fills a molecule made by createMol, and read(target) fills a molecule the caller
        // passes in, returning true while records remain.
        assertEquals("benzene", mi.readMol(mi.createMol()).getName());
        Molecule target = new Molecule();
        assertTrue(mi.read(target));
        assertEquals("methane", target.getName());
        assertEquals("acid", ((Molecule) mi.readDoc(null, null).getMainMoleculeGraph()).getName());
        // After the fourth record, nextDoc and read both give null and the end flag is set, while
        // the estimate stays at 4.
        assertNull(mi.nextDoc());
        assertNull(mi.read());
        assertTrue(mi.isEndReached());
        assertEquals(4, mi.estimateNumRecords());
        mi.close();
    }

    @Test
    void recordsAreSkippedAndSought() throws Exception {
        MolImporter mi = new MolImporter(file("mols.smi", MOLS));
        assertTrue(mi.isRewindable());
        assertTrue(mi.skipRecord());
        assertTrue(mi.skipRecord());
        // Record indexes start at 0; going back to benzene after two skips needs a rewindable
        // file, and index 3 lands on acid.
        mi.seekRecord(1, null);
        assertEquals("benzene", mi.read().getName());
        mi.seekRecord(3, null);
        assertEquals("acid", mi.read().getName());
        // From the end of the file, seekForward to record 1 returns 1 and leaves benzene as the
        // next record.
        assertEquals(1, mi.seekForward(1, null, 0, null));
        assertEquals("benzene", mi.read().getName());
        // Stream input without a file is not rewindable.
        assertFalse(bytes(MOLS, null).isRewindable());
        mi.close();
    }

    @Test
    void seekRecordAtFraction() throws Exception {
        MolImporter mi = new MolImporter(file("mols.smi", MOLS));
        while (mi.read() != null) {
        }
        // With all four records read, fraction 0.5 selects index 2 (0.5 times 4), which is
        // methane.
        mi.seekRecordAtFraction(0.5, 0, 0, 1, null);
        assertEquals("methane", mi.read().getName());

        List<String> calls = new ArrayList<String>();
        // A monitor that collects the messages it is started with and keeps the last maximum it is
        // given.
        MProgressMonitor pm = new MProgressMonitor() {
            int max;
            public void initProgressMonitor(String message, int min, int max) {
                calls.add(message);
            }
            public void setMaximum(int max) {
                this.max = max;
            }
            public int getMaximum() {
                return max;
            }
            public void setProgressValue(int value) {
            }
            public boolean isCanceled() {
                return false;
            }
        };
        MolImporter fresh = new MolImporter(file("more.smi", MOLS + MOLS));
        // On a fresh file of eight records the seek has to read records first: the monitor message
        // starts with Reading records, fewer than all eight are read, and the monitor maximum
        // equals the records counted.
        fresh.seekRecordAtFraction(0.5, 0, 0, 1, pm);
        assertTrue(calls.get(0).startsWith("Reading records"));
        assertTrue(fresh.getRecordCount() > 0 && fresh.getRecordCount() < 8);
        assertEquals(fresh.getRecordCount(), pm.getMaximum());
    }

    @Test
    void anInterruptedProgressUpdateEndsTheRead() throws Exception {
        MolImporter mi = new MolImporter(file("mols.smi", MOLS));
        Thread reader = Thread.currentThread();
        // Interrupts the reading thread as soon as progress reporting starts.
        MProgressMonitor pm = new MProgressMonitor() {
            public void initProgressMonitor(String message, int min, int max) {
                reader.interrupt();
            }
            public void setMaximum(int max) {
            }
            public int getMaximum() {
                return 0;
            }
            public void setProgressValue(int value) {
            }
            public boolean isCanceled() {
                return false;
            }
        };
        try {
            // The interrupt is noticed during the seek and reported as InterruptedIOException.
            assertThrows(InterruptedIOException.class, () -> mi.seekForward(2, pm, 0, null));
        } finally {
            // Clears the interrupt flag so that it does not carry over to later tests on the same
            // thread.
            Thread.interrupted();
        }
    }

    @Test
    void iteratorStopsAtABadRecord() throws Exception {
        // The third record has an unclosed ring number.
        MolImporter mi = new MolImporter(file("bad.smi", "CCO\nCC\nC1CC\nCCC\n"));
        MoleculeIterator it = mi.getMoleculeIterator();
        assertTrue(it.hasNext());
        assertEquals(3, it.next().getAtomCount());
        assertTrue(it.estimateProgress() < 1);
        assertEquals(2, it.next().getAtomCount());
        // The bad record ends the iteration: hasNext turns false and the parse error is kept for
        // getThrowable, so CCC after it is not returned.
        assertFalse(it.hasNext());
        assertTrue(it.getThrowable() instanceof MolFormatException);
        // After the iteration ends, progress reads exactly 1.0 even though input remains in the
        // file.
        assertEquals(1.0, it.estimateProgress());
    }

    @Test
    void recordTextAndGrabbedString() throws Exception {
        MolImporter mi = new MolImporter(file("mols.smi", MOLS));
        // The raw text of the record is returned without its newline.
        assertEquals("CCO ethanol", mi.readRecordAsText());
        mi.read();
        // readRecordAsText already consumed the first record, so the text kept from read is that
        // of the second one.
        assertEquals("c1ccccc1 benzene", mi.getGrabbedMoleculeString());
    }

    @Test
    void multiSetAndMolMovieOptions() throws Exception {
        // A leading colon gives no format, only options; MULTISET reads every record into one
        // molecule, 2 plus 1 atoms, after which nothing is left.
        MolImporter multi = bytes("CC\nO\n", ":MULTISET");
        assertTrue(multi.isMultiSet());
        assertEquals(3, multi.read().getAtomCount());
        assertNull(multi.read());

        // With MOLMOVIE each record becomes a frame of one document: passing the document back
        // returns the same object, its main molecule shows the latest frame (O, one atom), and
        // null marks the end.
        MolImporter movie = bytes("CC\nO\n", "smiles:MOLMOVIE");
        assertTrue(movie.isMolMovie());
        MDocument doc = movie.readDoc(null, null);
        assertSame(doc, movie.readDoc(doc, null));
        assertEquals(1, doc.getMainMoleculeGraph().getAtomCount());
        assertNull(movie.readDoc(doc, null));
        assertFalse(bytes("CC\n", "smiles:NOMOLMOVIE").isMolMovie());

        String query = file("q.sma", "CC\nO\n");
        // The double colon leaves the format empty, so the .sma name gives smarts while MULTISET
        // still applies, and getFileName returns the name without options.
        MolImporter named = new MolImporter(query + "::MULTISET");
        assertEquals(query, named.getFileName());
        assertEquals("smarts", named.getFormat());
        assertEquals(3, named.read().getAtomCount());
    }

    @Test
    void queryMode() throws Exception {
        // SMARTS syntax in the content switches query mode on without any option.
        MolImporter mi = bytes("[#6]~[#7]", null);
        assertTrue(mi.getQueryMode());
        assertEquals("smarts", mi.getFormat());
        Molecule q = mi.read();
        // The ~ query bond gives bond type 0, and query atoms get no implicit hydrogens.
        assertEquals(0, q.getBond(0).getType());
        assertEquals(7, q.getAtom(1).getAtno());
        assertEquals(0, q.getAtom(0).getImplicitHcount());

        MolImporter s = bytes("CC", "smiles");
        assertFalse(s.getQueryMode());
        // Query mode swaps the format between smarts and smiles; after switching back, CC reads as
        // SMILES, so each carbon gets three implicit hydrogens.
        s.setQueryMode(true);
        assertEquals("smarts", s.getFormat());
        s.setQueryMode(false);
        assertEquals("smiles", s.getFormat());
        assertEquals(3, s.read().getAtom(0).getImplicitHcount());
    }

    @Test
    void abbreviatedGroups() throws Exception {
        // A name, a tab and a SMILES form an abbreviated group. The name becomes the molecule
        // name, an abbreviation property and the subscript of one superatom group over both atoms.
        // The radical on CH2 becomes attachment point 1 and is cleared.
        Molecule et = MolImporter.importMol("Et\tC[CH2]");
        assertEquals("Et", et.getName());
        assertEquals("Et", et.getProperty("abbreviation"));
        assertEquals(1, et.getSgroupCount());
        SuperatomSgroup sg = et.getSgroup(0);
        assertEquals("Et", sg.getSubscript());
        assertEquals(2, sg.getAtomCount());
        assertEquals(1, et.getAtom(1).getAttach());
        assertEquals(0, et.getAtom(1).getRadical());

        // Extra tab-separated columns give attachment atoms numbered from 1 (2 is the second atom)
        // or named settings such as leftName and center; center=AUTO gives label center -1.
        MolImporter mi = new MolImporter(file("groups.txt",
            "Ac\tCC=O\t2\tleftName=OAc\nPr\tCCC\t1\t3\nMe\tC\tcenter=AUTO\n"));
        Molecule ac = mi.read();
        assertEquals(1, ac.getAtom(1).getAttach());
        assertEquals("OAc", ac.getSgroup(0).getSuperAtom().getLeftName());
        Molecule pr = mi.read();
        // Two attachment columns number the points in order: atom 1 gets point 1 and atom 3 gets
        // point 2.
        assertEquals(1, pr.getAtom(0).getAttach());
        assertEquals(2, pr.getAtom(2).getAttach());
        assertEquals(-1, mi.read().getSgroup(0).getSuperAtom().getLabelCenter());
        // With the abbrevgroup format named explicitly, leftName and rightName columns may follow
        // the attachment atoms.
        Molecule named = MolImporter.importMol("Pr\tCCC\t1\t3\tleftName=nPr\trightName=Prn", "abbrevgroup");
        assertEquals("Prn", named.getSgroup(0).getSuperAtom().getRightName());
        assertEquals(2, named.getAtom(2).getAttach());

        MolFormatException ex = assertThrows(MolFormatException.class,
            () -> MolImporter.importMol("Me\tC\t5"));
        assertTrue(ex.getMessage().contains("Invalid attachment point"));
        ex = assertThrows(MolFormatException.class,
            () -> MolImporter.importMol("Pr\tCCC\t1\t3\t2\t1", "abbrevgroup"));
        assertTrue(ex.getMessage().contains("Incorrect abbreviated file format"));
    }

    @Test
    void inputFromAUrlAndWithAProgressMessage() throws Exception {
        // Binding the loopback address on port 0 lets the system pick a free port, which is read
        // back from getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Serves MOLS with its exact length in the header and closes the body after writing it.
        server.createContext("/mols.smi", ex -> {
            byte[] body = MOLS.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        try {
            // A URL string is opened as remote input, and all four records come through.
            MolImporter mi = new MolImporter("http://localhost:" + server.getAddress().getPort() + "/mols.smi");
            int n = 0;
            while (mi.read() != null) {
                n++;
            }
            assertEquals(4, n);
            mi.close();
        } finally {
            // Stops at once even when a check fails, so the port is released.
            server.stop(0);
        }
        // The third argument is a progress message, and reading still works with it set.
        MolImporter mi = new MolImporter(file("mols.smi", MOLS), null, "Reading %p");
        assertEquals("ethanol", mi.read().getName());
    }
}
