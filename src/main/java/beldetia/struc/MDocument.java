package beldetia.struc;

import beldetia.marvin.io.MolExportException;

import java.io.Serializable;

/**
 * A document holding one main structure.
 */
public class MDocument implements Serializable {
    private static final long serialVersionUID = 1L;

    private final MoleculeGraph main;

    public MDocument(MoleculeGraph main) {
        this.main = main;
    }

    public MoleculeGraph getMainMoleculeGraph() {
        return main;
    }

    /** Returns the main molecule as text in the given format. */
    public String exportToFormat(String spec) throws MolExportException {
        // The main graph must be a Molecule. Any other MoleculeGraph throws ClassCastException
        // here.
        return ((Molecule) main).exportToFormat(spec);
    }
}
