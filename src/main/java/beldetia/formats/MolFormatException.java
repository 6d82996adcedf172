package beldetia.formats;

import java.io.IOException;

/**
 * Thrown when the input is not in a readable format or has an error in it.
 */
public class MolFormatException extends IOException {
    /**
     * As an IOException, it passes through methods that declare only IOException, such as
     * MolImportModule.readMol.
     */
    private static final long serialVersionUID = 1L;

    public MolFormatException(String message) {
        super(message);
    }

    public MolFormatException(String message, Throwable cause) {
        super(message, cause);
    }

    public MolFormatException(Throwable cause) {
        super(cause);
    }
}
