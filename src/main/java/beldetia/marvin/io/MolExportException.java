package beldetia.marvin.io;

/**
 * Thrown when a molecule cannot be written in the requested format.
 */
public class MolExportException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * SmilesExport throws it when more than 99 rings are open at once.
     */
    public MolExportException(String message) {
        super(message);
    }
}
