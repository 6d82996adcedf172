package beldetia.marvin.io;

/**
 * Thrown when a record cannot be parsed; the message starts with the line number.
 */
public class MRecordParseException extends Exception {
    private static final long serialVersionUID = 1L;

    public MRecordParseException(String message, int lineNumber, Throwable cause) {
        super("Line " + lineNumber + ": " + message, cause);
    }
}
