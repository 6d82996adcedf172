package beldetia.marvin.io.formats.name.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Text helpers for name handling.
 */
public class TextUtils {
    /** Splits at each separator, keeping empty fields: "a\t" gives "a" and "". */
    public static String[] split(String s, char sep) {
        List<String> fields = new ArrayList<String>();
        int start = 0;
        // Unlike String.split, keeps trailing empty fields and takes the separator literally
        // rather than as a regex.
        for (int i; (i = s.indexOf(sep, start)) != -1; start = i + 1)
            fields.add(s.substring(start, i));
        // The last field is always added, so an empty string gives one empty field.
        fields.add(s.substring(start));
        return fields.toArray(new String[0]);
    }
}
