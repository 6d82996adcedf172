/*
 * Rewrites a name through a table of pattern and replacement rules when the Chinese
 * name-to-structure license is held, and otherwise returns it unchanged. The license flag is read
 * when the class loads and again on each reloadLicenses call. A nested holder class loads the
 * rules lazily, from a user dotfile if one exists and otherwise from a bundled encoded resource.
 * The same rule list also builds the recognizer that finds Chinese name runs, and a changed result
 * is stored on the shared N2S state.
 */
package beldetia.naming.n2s;

import beldetia.license.LicenseHandler;
import beldetia.marvin.io.formats.name.util.NamingDataLoader;
import beldetia.marvin.io.formats.name.util.TextUtils;
import beldetia.naming.document.NameRunRecognizer;
import beldetia.naming.n2s.util.AutomatonRewriter;
import beldetia.util.DotfileUtil;
import beldetia.util.IO;
import beldetia.util.LoggingUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LanguageRewriter {
    private static boolean hasCN2SLicense;
    private static final Logger log;

    public static String rewrite(String name) {
        String rewrittenName = languageRewrite(name);
        // This compares references, so the unlicensed path, which returns the same object, never
        // touches the shared state; any other returned object is stored, even if its content is
        // equal.
        if (rewrittenName != name) {
            N2S.getState().englishName = rewrittenName;
        }
        return rewrittenName;
    }

    public static void reloadLicenses() {
        hasCN2SLicense = LicenseHandler.getInstance().isLicensed("Chinese Name to Structure");
    }

    private static String languageRewrite(String name) {
        if (!hasCN2SLicense){
            return name;
        }
        AutomatonRewriter languageRewriter = RulesLoader.getLanguageRewriter();
        return languageRewriter.rewrite(name);
    }

    public static String findChineseNamePart(String string){
        // Unlike getNameRunRecognizer, this does not check the license, and its first call
        // triggers rule loading.
        return RulesLoader.chineseNameRunRecognizer.findNamePart(string);
    }

    public static NameRunRecognizer getNameRunRecognizer(){
        if (!hasCN2SLicense) {
            return null;
        } else {
            return RulesLoader.chineseNameRunRecognizer;
        }
    }

    public static void reportMissingLicense(String name) {
        // Only unlicensed names that look Chinese reach the license check, so other names never
        // cause a license report.
        if (!hasCN2SLicense && isChinese(name)) {
            LicenseHandler.getInstance().checkLicense("Chinese Name to Structure");
        }
    }

    private static boolean isChinese(String name) {
        if (name.length() == 0) {
            return false;
        }
        // Only the first and last characters are tested: "abc苯" counts as Chinese, but "a苯b" does
        // not.
        return isChinese(name.charAt(0)) || isChinese(name.charAt(name.length() - 1));
    }

    private static boolean isChinese(char c) {
        // Characters up to 256 are rejected before the block lookup, which cheaply covers ASCII
        // and Latin-1.
        if (c <= 256) {
            return false;
        }
        return Character.UnicodeBlock.of(c) == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS;
    }

    /**
     * The static initializer of this holder class runs on first access to its members, so rules
     * load only when a rewrite or a recognizer lookup needs them.
     */
    private static class RulesLoader {
        static AutomatonRewriter languageRewriter;
        private static NameRunRecognizer chineseNameRunRecognizer;
        /**
         * This is set by a "#option:refresh" comment line. Nothing shown resets it, so once set,
         * every later getLanguageRewriter call re-reads the rules.
         */
        private static boolean refresh = false;

        static {
            reload();
        }

        static void reload() {
            List<String> rules = loadRules();
            languageRewriter = new AutomatonRewriter(rules);
            // Both consumers share one flat list that alternates pattern, then replacement.
            chineseNameRunRecognizer = NameRunRecognizer.create(rules);
         }

        static AutomatonRewriter getLanguageRewriter(){
            if (refresh) {
                reload();
            }
            return languageRewriter;
        }

        static List<String> loadRules() {
            File dotfile = DotfileUtil.getDotFile("/naming/rewrite-rules.txt");
            if (dotfile.exists()) {
                try {
                    return loadRules(new FileInputStream(dotfile), dotfile.getName(), false);
                } catch (FileNotFoundException ignore) {
                }
            }
            // This fallback is used when no dotfile exists or it cannot be opened; the bundled
            // lines are encoded.
            return loadRules(LanguageRewriter.class.getResourceAsStream("/beldetia/naming/n2s/table3.dat"), "internal", true);
        }

        // Each line holds a pattern and its replacement separated by a tab; encoded lines are decoded first.
        private static List<String> loadRules(InputStream input, String description, boolean encoded) {
            List<String> rules = new ArrayList<String>(100);
            try {
                log.fine("Loading " + description);
                BufferedReader reader = new BufferedReader(new InputStreamReader(input, IO.UTF8));
                String line;
                while ((line = reader.readLine()) != null) {
                    // Blank lines are skipped before decoding, while comment detection happens
                    // after decoding, so encoded lines can carry comments and options.
                    if (line.length() == 0) {
                        continue;
                    }
                    if (encoded) {
                        line = NamingDataLoader.read(line);
                    }
                    if (line.startsWith("#")) {
                        if (line.toLowerCase().startsWith("#option:refresh")){
                            refresh = true;
                        }
                        continue;
                    }
                    String[] fields = TextUtils.split(line, '\t');
                    // A line such as "a\tb\tc" is warned about and dropped, which keeps the list
                    // in pattern and replacement pairs.
                    if (fields.length != 2) {
                        log.warning("Invalid line: " + line);
                        continue;
                    }
                    rules.add(fields[0]);
                    rules.add(fields[1]);
                }
                reader.close();
            } catch (IOException e) {
                // After an I/O failure, the rules read so far are still returned, and the list may
                // be empty.
                log.log(Level.WARNING, "I/O Exception while loading " + description + " rewrite rules", e);
            }
            return rules;
        }
    }

    static {
        // This runs on class load, so the license flag is set before any public method runs.
        reloadLicenses();
        log = LoggingUtil.getLogger(LanguageRewriter.class);
    }
}
