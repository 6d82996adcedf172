/*
 * Checks whether a line is a tab-separated abbreviation-group entry: an abbreviation, then a
 * SMILES-like token, then at most two optional fields. tryToRecognize classifies one line with
 * testLine and narrows the shared candidate list from the result. A rejection drops "abbrevgroup",
 * and a sure match keeps only it. An uncertain match asks for the next line only while lineCount
 * is below 2. needsMore reports the decision left by the last call.
 */
package beldetia.formats.recognizer;

import beldetia.marvin.util.text.MStringTokenizer;

public class AbbrevGroupRecognizer extends Recognizer {
    /**
     * Result codes of testLine. CAN_BE means the line fits but has none of the leftName=,
     * rightName= or center=AUTO fields.
     */
    public static final int NO = 0;
    public static final int CAN_BE = 1;
    public static final int SURE = 2;
    private boolean moreNeeded = true;

    public AbbrevGroupRecognizer(String format) {
    }

    public void tryToRecognize(String line, int lineCount, RecognizerList candidateList) {
        int r = testLine(line);
        if (r == NO) {
            candidateList.remove("abbrevgroup");
            moreNeeded = false;
        } else if (r == SURE) {
            candidateList.removeAllExcept("abbrevgroup");
            moreNeeded = false;
        } else {
            moreNeeded = (lineCount < 2);
        }
    }

    public boolean needsMore() {
        return moreNeeded;
    }


    public static int testLine(String str) {
        MStringTokenizer tk = new MStringTokenizer(str, '\t', (char) 0);
        if (!tk.hasMoreTokens()) {
            return NO;
        }
        if (!isAbbrevToken(tk.nextToken())) {
            return NO;
        }
        if (!tk.hasMoreTokens()) {
            return NO;
        }
        if (!SMILESRecognizer.canBeSMILES(tk.nextToken())) {
            return NO;
        }
        // These counters record which named fields appeared. Any other trailing token must parse
        // as an integer, and a NumberFormatException yields NO.
        int expLNames = 0;
        int expRNames = 0;
        int expCenter = 0;
        String tkn;
        int tknCount = 0;
        while (tk.hasMoreTokens()) {
            try {
                tkn = tk.nextToken();

                if (tkn.startsWith("leftName=")) {
                    expLNames++;
                    if (!isAbbrevToken(tkn.substring("leftName=".length()))) {
                        return NO;
                    }
                } else if (tkn.startsWith("rightName=")) {
                    expRNames++;
                    if (!isAbbrevToken(tkn.substring("rightName=".length()))) {
                        return NO;
                    }
                } else if (tkn.equals("center=AUTO")) {
                    expCenter++;
                } else {
                    Integer.parseInt(tkn);
                }
            } catch (NumberFormatException e) {
                return NO;
            }
            tknCount++;
        }

        // Example: "Me\tC" has no extra tokens, so it gives CAN_BE. "Me\tC\tleftName=Me" gives
        // SURE. Three extra tokens give NO whatever they are.
        return ((tknCount <= 2) ? ((expLNames == 0 && expRNames == 0 && expCenter == 0) ? CAN_BE : SURE) : NO);
    }

    /**
     * Requires a letter first, then letters, digits, '-' or '+'. An empty string passes because
     * the loop never runs.
     */
    private static boolean isAbbrevToken(String tkn) {
        for (int i = 0; i < tkn.length(); i++) {
            char c = tkn.charAt(i);
            boolean ok = (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
            if ((i == 0 && !ok)) {
                return false;
            }
            if (ok) {
                continue;
            }

            ok = (c >= '0' && c <= '9') || (c == '-') || (c == '+');
            if (ok) {
                continue;
            }

            return false;
        }
        return true;
    }

}
