package beldetia.formats;

import beldetia.marvin.io.MolExportModule;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for format names, options and file names.
 */
public class MFileFormatUtil {
    /** Option flag: the whole input is read into one molecule. */
    public static final int MULTISET = 1;
    /** Option flag: the records are frames of a molecule movie. */
    public static final int MOLMOVIE = 2;
    /** Option flag: the input is not read as a molecule movie. */
    public static final int NOMOLMOVIE = 4;

    /**
     * Splits "file:options" at the first ':' after the last '/' or '\', so that a URL or a drive
     * letter is not taken for options.
     * @return {file, options}, options null where there are none
     */
    public static String[] splitFileAndOptions(String name) {
        // For "C:\data\a.smi:MULTISET", start is the last '\', so the drive colon is skipped. With
        // no separator start is -1, and the search begins at 0.
        int start = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        int i = name.indexOf(':', start + 1);
        // Only the first ':' after start splits, so the options may hold further colons.
        return i < 0 ? new String[] {name, null}
            : new String[] {name.substring(0, i), name.substring(i + 1)};
    }

    /**
     * Splits "fmt:opts" into {fmt, opts}; absent parts are null, and an empty format is null.
     */
    public static String[] splitFormatAndOptions(String spec) {
        if (spec == null) {
            return new String[] {null, null};
        }
        int i = spec.indexOf(':');
        String fmt = i < 0 ? spec : spec.substring(0, i);
        // "smiles:T:id" gives {"smiles", "T:id"}. ":x" gives {null, "x"}, so options are kept
        // without a format.
        return new String[] {fmt.isEmpty() ? null : fmt, i < 0 ? null : spec.substring(i + 1)};
    }

    /**
     * Takes the options MULTISET, MOLMOVIE and NOMOLMOVIE out of the comma-separated options in
     * ss[1].
     * @return the flags of the options taken out
     */
    public static int preprocessFormatAndOptions(String[] ss) {
        // Changes ss[1] in place and leaves ss[0] alone.
        if (ss[1] == null) {
            return 0;
        }
        int flags = 0;
        StringBuilder rest = new StringBuilder();
        // Matching is exact and case-sensitive, so "multiset" stays among the remaining options.
        for (String opt : ss[1].split(",")) {
            if (opt.equals("MULTISET")) {
                flags |= MULTISET;
            } else if (opt.equals("MOLMOVIE")) {
                flags |= MOLMOVIE;
            } else if (opt.equals("NOMOLMOVIE")) {
                flags |= NOMOLMOVIE;
            } else {
                rest.append(rest.length() == 0 ? "" : ",").append(opt);
            }
        }
        // When every option was taken out, ss[1] becomes null rather than an empty string.
        ss[1] = rest.length() == 0 ? null : rest.toString();
        return flags;
    }

    /**
     * Takes the option charset=NAME out of a format spec.
     * @return {NAME or null, the spec without it}
     */
    public static String[] getEncodingFromOptions(String spec) {
        int i = spec.indexOf(':');
        if (i < 0) {
            return new String[] {null, spec};
        }
        String charset = null;
        StringBuilder rest = new StringBuilder();
        // Limit -1 keeps empty fields. If charset appears twice, the last one wins.
        for (String opt : spec.substring(i + 1).split(",", -1)) {
            if (opt.startsWith("charset=")) {
                charset = opt.substring("charset=".length());
            } else {
                rest.append(rest.length() == 0 ? "" : ",").append(opt);
            }
        }
        String fmt = spec.substring(0, i);
        // "smiles:charset=UTF-16,T:id" gives {"UTF-16", "smiles:T:id"}. "sdf:charset=UTF-8" gives
        // "sdf", with the ':' dropped too.
        return new String[] {charset, rest.length() == 0 ? fmt : fmt + ":" + rest};
    }

    /**
     * Returns the format that has the file's extension and no recognizer, or null.
     */
    public static String getUnguessableFormat(String fileName) {
        // A null name gives null. Only formats without a recognizer count, and in FORMATS that is
        // only the "ser" entry.
        if (fileName != null) {
            for (MFileFormat f : MFileFormat.FORMATS) {
                for (String ext : f.getExtensions()) {
                    if (!f.hasRecognizer() && fileName.endsWith("." + ext)) {
                        return f.getNames()[0];
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the formats of the given name (all for null) whose flags hold all bits of
     * exportFlags or all bits of importFlags.
     */
    public static MFileFormat[] findFormats(String name, long exportFlags, long importFlags) {
        List<MFileFormat> found = new ArrayList<MFileFormat>();
        for (MFileFormat f : MFileFormat.FORMATS) {
            if (f.matches(name, exportFlags, importFlags)) {
                found.add(f);
            }
        }
        return found.toArray(new MFileFormat[0]);
    }

    /** Returns a new export module of the spec's format, or null if it has none. */
    public static MolExportModule createExportModule(String spec) {
        // Only the format part of the spec is looked up, and the first format of that name in
        // FORMATS is used.
        MFileFormat[] ff = findFormats(splitFormatAndOptions(spec)[0], 0, 0);
        // Also null when no format has the name.
        return ff.length == 0 ? null : ff[0].createExportModule();
    }

    /**
     * Returns the file's extension with its dot (".smi") where a format has it, else null.
     */
    public static String getKnownExtension(String fileName) {
        // fileName must not be null. The first match in FORMATS order wins, and the comparison is
        // case-sensitive.
        for (MFileFormat f : MFileFormat.FORMATS) {
            for (String ext : f.getExtensions()) {
                if (fileName.endsWith("." + ext)) {
                    return "." + ext;
                }
            }
        }
        return null;
    }

    /** Returns the tab-separated fields of a JTF header line, null for a line without a tab. */
    public static String[] getJTFFields(String line) {
        // Limit -1 keeps trailing empty fields: "a\tb\t" gives three fields, the last one empty.
        return line.indexOf('\t') < 0 ? null : line.split("\t", -1);
    }
}
