/*
 * Walks the string once, with pos marking where the next field starts; each nextToken copies
 * characters up to the next unquoted delimiter and drops the quote characters themselves.
 */
package beldetia.marvin.util.text;

import java.util.NoSuchElementException;

/**
 * Splits a string at a delimiter character, keeping empty fields. Delimiters between quote
 * characters do not split; quote 0 means none.
 */
public class MStringTokenizer {
    private final String str;
    private final char delimiter;
    private final char quote;
    private int pos = 0;

    public MStringTokenizer(String str, char delimiter, char quote) {
        this.str = str;
        this.delimiter = delimiter;
        this.quote = quote;
    }

    public boolean hasMoreTokens() {
        // Empty input has no fields; pos may equal length, so "a," gives "a" and then an empty
        // field.
        return str.length() != 0 && pos <= str.length();
    }

    public String nextToken() {
        if (!hasMoreTokens()) {
            throw new NoSuchElementException();
        }
        StringBuilder sb = new StringBuilder();
        boolean quoted = false;
        int i = pos;
        for (; i < str.length(); i++) {
            char c = str.charAt(i);
            if (quote != 0 && c == quote) {
                quoted = !quoted;
            } else if (c == delimiter && !quoted) {
                break;
            } else {
                sb.append(c);
            }
        }
        // Steps past the delimiter, or to length + 1 at the end of the string.
        pos = i + 1;
        return sb.toString();
    }
}
