package beldetia.marvin.io;

import beldetia.formats.MFileFormatUtil;
import beldetia.struc.Molecule;

/**
 * Writes molecules in one format: a header, one record for each molecule and a trailer.
 */
public abstract class MolExportModule {
    private String encoding;

    /**
     * Takes the charset option out of the spec; it overrides the given encoding.
     * @return the spec without the charset option
     */
    public String setEncoding(String spec, String encoding) {
        String[] ss = MFileFormatUtil.getEncodingFromOptions(spec);
        // A charset in the spec wins: ("smiles:charset=UTF-16", "UTF-8") sets UTF-16 and returns
        // "smiles".
        this.encoding = ss[0] != null ? ss[0] : encoding;
        return ss[1];
    }

    /** Returns the charset in effect. */
    public String getEncoding() {
        return encoding;
    }

    /** Returns true where the format holds atom coordinates. */
    public boolean isCleanable() {
        // False by default; MrvExport returns true.
        return false;
    }

    /** Reads the options of the spec and returns the header, or null. */
    public abstract Object open(String spec) throws MolExportException;

    /** Returns one record, ending in "\n". */
    public abstract Object convert(Molecule m) throws MolExportException;

    /** Returns the trailer, or null. */
    public abstract Object close();
}
