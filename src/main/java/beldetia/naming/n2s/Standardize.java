package beldetia.naming.n2s;

/**
 * Replaces typographic characters in names by their ASCII forms.
 */
public class Standardize {
    /**
     * Typographic dashes (U+2010 to U+2015) and the minus sign (U+2212) become '-'; the prime
     * (U+2032), the typographic quotes U+2018 and U+2019 and the acute accent (U+00B4) become
     * '\''. Other characters are kept.
     */
    public static String get(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); ++i) {
            char ch = text.charAt(i);
            // One character is written for each one read, so the length and positions of the name
            // are kept.
            if ((ch >= '\u2010' && ch <= '\u2015') || ch == '\u2212') ch = '-';
            else if ("\u2032\u2019\u2018\u00b4".indexOf(ch) != -1) ch = '\'';
            sb.append(ch);
        }
        return sb.toString();
    }
}
