package beldetia.marvin.io;

import beldetia.formats.MFileFormat;
import beldetia.formats.MFileFormatUtil;
import beldetia.formats.MolFormatException;
import beldetia.formats.MolInputStream;
import beldetia.struc.MDocument;
import beldetia.struc.MPropertyContainer;
import beldetia.struc.Molecule;

import java.io.IOException;

/**
 * Reads the records of a MolInputStream with the import module of its format. The formats read
 * here are line-based: a record is a line.
 */
public class MRecordImporter {
    private final MolInputStream in;
    private final MolImportModule module;
    private String format;
    private String moleculeString = null;

    public MRecordImporter(MolInputStream in, String options) throws IOException {
        this.in = in;
        this.format = in.getFormat();
        // Only the part before ':' names the format, so "smiles:T:id" finds smiles.
        String f = MFileFormatUtil.splitFormatAndOptions(format)[0];
        MFileFormat[] ff = MFileFormatUtil.findFormats(f, 0, 0);
        // Unknown names and formats without an import module both end in the exception below.
        module = ff.length != 0 ? ff[0].createImportModule() : null;
        if (module == null) {
            throw new MolFormatException("Cannot read the " + format + " format: it has no import module");
        }
        // The module reads the same stream whose lines and positions this importer reports.
        module.initMolImport(in);
    }

    public String getFormat() {
        return format;
    }

    /**
     * Switches to the associated query (or non-query) format where there is one, and tells the
     * module.
     */
    public void setQueryMode(boolean q) {
        // The format name must match exactly. setQueryMode(true) on "smiles" gives "smarts", and
        // false on "smarts" gives "smiles".
        MFileFormat[] ff = MFileFormatUtil.findFormats(format, 0, 0);
        if (ff.length != 0) {
            String other = q ? ff[0].getAssociatedQueryFormat() : ff[0].getAssociatedNonQueryFormat();
            if (other != null) {
                format = other;
            }
        }
        // The module is told even when the format has no associated format.
        module.setQueryMode(q);
    }

    public Molecule createMol() {
        return module.createMol();
    }

    /**
     * Reads the next record into m, or into a new molecule when m is null.
     * @return the molecule, or null at the end of the input
     */
    public Molecule readMol(Molecule m) throws MRecordParseException, IOException {
        if (m == null) {
            m = createMol();
        }
        // Taken before reading, so the error reports the line the record starts on.
        int line = in.getLineCount() + 1;
        try {
            if (!module.readMol(m)) {
                return null;
            }
        } catch (MolFormatException | RuntimeException ex) {
            throw new MRecordParseException(ex.getMessage(), line, ex);
        }
        // A record is one line, so the last line read is its text.
        moleculeString = in.getLastLine();
        return m;
    }

    public MDocument readDoc() throws MRecordParseException, IOException {
        Molecule m = readMol(null);
        return m != null ? new MDocument(m) : null;
    }

    /**
     * Reads all remaining records into one molecule.
     * @return the molecule, or null if there is no record left
     */
    public Molecule readMultiSet(Molecule m) throws MRecordParseException, IOException {
        m = readMol(m);
        Molecule next;
        // Stops at the first null. Each later record is fused into the first molecule.
        while (m != null && (next = readMol(null)) != null) {
            m.fuse(next);
        }
        return m;
    }

    /**
     * Reads the next record, as a frame, into the main molecule of doc, or into a new document
     * when doc is null.
     * @return the document, or null at the end of the input
     */
    public MDocument readMolMovie(MDocument doc) throws MolFormatException, IOException {
        // With a document given, each frame is read into its main molecule, and the same document
        // is returned.
        Molecule m = doc != null ? (Molecule) doc.getMainMoleculeGraph() : null;
        try {
            m = readMol(m);
        } catch (MRecordParseException ex) {
            // The line-numbered message is kept, since this method declares only
            // MolFormatException and IOException.
            throw new MolFormatException(ex.getMessage(), ex);
        }
        if (m == null) {
            return null;
        }
        return doc != null ? doc : new MDocument(m);
    }

    /**
     * Returns the next record's text without parsing it.
     * @return the record, or null at the end of the input
     */
    public MRecord skipRecord() throws MRecordParseException, IOException {
        // The line is read without parsing, and getMoleculeString is not updated.
        String s = readRecordAsText();
        return s != null ? new MRecord(s) : null;
    }

    /** Returns the next record as text, or null at the end of the input. */
    public String readRecordAsText() throws IOException {
        return in.readLine();
    }

    /** Returns the text of the record last read. */
    public String getMoleculeString() {
        return moleculeString;
    }

    public long getFilePointer() throws IOException {
        return in.getFilePointer();
    }

    public int getLineCount() {
        return in.getLineCount();
    }

    public boolean isSeekable() {
        return in.isSeekable();
    }

    public void seek(long pos, int lineCount, int recordNo) throws IOException {
        // pos and lineCount should be a getFilePointer and getLineCount pair taken together, so
        // later error line numbers stay right.
        in.seek(pos, lineCount);
    }

    public long length() throws IOException {
        return in.length();
    }

    public void close() throws IOException {
        in.close();
    }

    /** Returns the properties of the whole input; the line formats here have none. */
    public MPropertyContainer getGlobalProperties() {
        // A new, empty container on each call.
        return new MPropertyContainer();
    }
}
