package beldetia.marvin.io;

import beldetia.formats.MolInputStream;
import beldetia.struc.Molecule;

import java.io.IOException;

/**
 * Reads molecules of one format from a MolInputStream.
 */
public abstract class MolImportModule {
    /** True when the input is read as a query (SMARTS for SMILES). */
    protected boolean queryMode = false;

    /**
     * MRecordImporter calls it once, before any readMol, with the stream it counts lines on.
     */
    public abstract void initMolImport(MolInputStream in) throws IOException;

    /**
     * Reads the next record into the molecule.
     * @return false at the end of the input
     */
    public abstract boolean readMol(Molecule m) throws IOException;

    public abstract Molecule createMol();

    /**
     * Subclasses see the flag through the protected field.
     */
    public void setQueryMode(boolean q) {
        queryMode = q;
    }
}
