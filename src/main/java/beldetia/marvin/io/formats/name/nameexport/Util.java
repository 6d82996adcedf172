package beldetia.marvin.io.formats.name.nameexport;

/**
 * Character tests used by name handling.
 */
public class Util {
    /** Returns true for the ASCII digits 0 to 9. */
    public static boolean isDigit(char ch) {
        // ASCII only, unlike Character.isDigit, which also accepts other Unicode digits.
        return ch >= '0' && ch <= '9';
    }
}
