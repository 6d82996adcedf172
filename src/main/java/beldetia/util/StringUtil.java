package beldetia.util;

/**
 * String helpers.
 */
public class StringUtil {
    /** Replaces every occurrence of from in text by to. */
    public static String replaceAll(String text, String from, String to) {
        // The replacement is literal, not a regular expression, so "." or "$" in from or to match
        // and insert themselves.
        return text.replace(from, to);
    }
}
