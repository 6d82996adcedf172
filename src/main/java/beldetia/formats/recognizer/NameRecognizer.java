/*
 * Tests whether a line can be a chemical name. The part before the first tab is split on ';', and
 * every piece must pass canBeName, else "name" is removed. An empty piece passes. A piece that is
 * not excluded as SMILES-like or markup passes if the IUPAC parser accepts its lowercased form or
 * a dictionary finds it. needsMore is always false, so one line decides.
 */
package beldetia.formats.recognizer;

import beldetia.marvin.io.formats.name.nameimport.Standardize;
import beldetia.marvin.io.formats.name.nameimport.TraditionalDictionary;
import beldetia.marvin.io.formats.name.nameimport.UserDictionary;
import beldetia.marvin.io.formats.name.nameimport.lex.NameLexer;
import beldetia.marvin.io.formats.name.nameimport.parse.IUPACParserCore;
import beldetia.naming.NameFormatException;

public class NameRecognizer extends Recognizer {

    public NameRecognizer(String format) {
    }

    public boolean needsMore() {
        return false;
    }

    public void tryToRecognize(String line, int lineCount, RecognizerList candidateList) {
        if (!isNameLine(line)) {
            candidateList.remove("name");
        }
    }

    private boolean isNameLine(String line) {
        // Only a line with a tab is trimmed and required to be non-empty; a line without a tab
        // goes to the split as it is.
        int ap = line.indexOf('\t');
        if (ap != -1) {
            line = line.substring(0, ap);
            line = line.trim();
            if (line.length() == 0) {
                return false;
            }
        }

        String[] names = line.split(";");
        return allNamesValid(names);
    }

    static boolean allNamesValid(String[] names) {
        for (int i = names.length; --i >= 0;) {
            if (!canBeName(names[i])) {
                return false;
            }
        }
        return true;
    }

    public static boolean canBeName(String text) {
        if (text.length() == 0) {
            return true;
        }
        if (isExcludedToken(text)) {
            return false;
        }
        text = Standardize.toLowerCase(text);

        try {
            IUPACParserCore.parseTokens(NameLexer.parse(text, false));
            return true;
        } catch (Throwable t) {
        }

        try {
            if (TraditionalDictionary.instance.find(text) != null) {
                return true;
            }
        } catch (NameFormatException e) {
        }

        if (UserDictionary.find(text) != null) {
            return true;
        }

        return false;
    }

    static boolean isExcludedToken(String tkn) {
        if (tkn == null) {
            return true;
        }
        if (SMILESRecognizer.canBeSMILES(tkn)) {
            return true;
        }
        // canBeName returns before this for empty text, so charAt(0) has a character to read.
        if (tkn.charAt(0) == '<') {
            return true;
        }
        if (tkn.startsWith("  Marvin")) {
            return true;
        }
        return false;
    }
}
