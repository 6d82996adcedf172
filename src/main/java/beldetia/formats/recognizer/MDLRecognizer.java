package beldetia.formats.recognizer;

public class MDLRecognizer extends Recognizer {
    private String format;
    private boolean moreNeeded = true;
    private boolean reactionSeen = false;
    private boolean rgfSeen = false;
    private boolean countsLineSeen = false;

    public MDLRecognizer(String format) {
        this.format = format;
    }

    public void tryToRecognize(String line, int lineCount, RecognizerList candidateList) {
        if( lineCount == 1 ) {
            countsLineSeen = false;
        }
        // A counts line at line 4 sets countsLineSeen, which the last-line and line-4 checks below
        // depend on.
        if (lineCount == 4 && isCountsLine(line)) {
            countsLineSeen = true;
        }
        if (isLastLine()) {
            boolean needIt = true;
            if (format.equals("mol") || format.equals("csmol") || format.equals("csmdl")) {
                if (lineCount < 5 || !countsLineSeen) {
                    needIt = false;
                }
            } else if (format.equals("mol:V3")) {
                if (lineCount < 10 || !countsLineSeen) {
                    needIt = false;
                }
            } else if (format.equals("sdf") || format.equals("cssdf")) {
                if (lineCount < 6 || !countsLineSeen) {
                    needIt = false;
                }
            } else if (format.equals("sdf:V3") || format.equals("cssdf")) {
                if (lineCount < 11 || !countsLineSeen) {
                    needIt = false;
                }
            } else if (format.equals("rgf") || format.equals("csrgf")) {
                if (lineCount < 11) {
                    needIt = false;
                }
            } else if (format.equals("rxn") || format.equals("csrxn")) {
                if (lineCount < 17) {
                    needIt = false;
                }
            } else if (format.equals("rxn:V3")) {
                if (lineCount < 20) {
                    needIt = false;
                }
            }
            if (!needIt) {
                candidateList.remove(format);
                return;
            }
        }
        if (lineCount == 1) {
            int l = line.length();
            if (line.startsWith("$RXN V3000")) {
                candidateList.removeAllExcept("rxn:V3");
                reactionSeen = true;
                stopRecognizing();
            } else if (line.startsWith("$RXN")) {
                candidateList.removeAllExcept("rxn");
                reactionSeen = true;
                stopRecognizing();
            } else {
                if (format.equals("rxn") || format.equals("rxn:V3") ||
                        format.equals("csrxn")) {
                    candidateList.remove("rxn");
                    candidateList.remove("rxn:V3");
                    candidateList.remove("csrxn");
                    stopRecognizing();
                }
            }
            // && binds tighter than ||, so each length guard protects its own substring call. The
            // header matches with either one or two spaces before REV.
            if (l >= 8 && line.substring(0, 8).equals("$MDL REV") ||
                    l >= 9 && line.substring(0, 9).equals("$MDL  REV")) {
                // The argument names both RGroup formats in one space-separated string.
                candidateList.removeAllExcept("rgf csrgf");
                rgfSeen = true;
                stopRecognizing();
            } else {
                candidateList.remove("rgf");
                candidateList.remove("csrgf");
            }
            if (isSdfTagLine(line) && (format.equals("sdf") ||
                                         format.equals("cssdf"))) {
                candidateList.removeAllExcept("sdf cssdf");
                stopRecognizing();
            }
        } else if (lineCount == 4) {
            if (!reactionSeen && !rgfSeen) {
                if (format.equals("mol") || format.equals("mol:V3") ||
                        format.equals("csmol") || format.equals("sdf") ||
                        format.equals("sdf:V3") || format.equals("cssdf")) {
                    if (countsLineSeen) {
                        if (isV3000Line(line)) {
                            candidateList.remove("mol");
                            candidateList.remove("sdf");
                            candidateList.remove("csmol");
                            candidateList.remove("csmdl");
                            candidateList.remove("cssdf");
                        } else {
                            candidateList.remove("mol:V3");
                            candidateList.remove("sdf:V3");
                        }
                    } else {
                        candidateList.remove("mol");
                        candidateList.remove("mol:V3");
                        candidateList.remove("csmol");
                        candidateList.remove("csmdl");
                        candidateList.remove("sdf");
                        candidateList.remove("sdf:V3");
                        candidateList.remove("cssdf");
                        stopRecognizing();
                    }
                }
            }
        } else if (!reactionSeen && !rgfSeen) {
            if (lineCount == 5) {
                int l = line.length();
                if ((l == 10 || l == 14) &&
                        (format.equals("csmol") || format.equals("cssdf"))) {
                    candidateList.removeAllExcept("csmol cssdf");
                    stopRecognizing();
                }
            }
        }

        // A "$$$$" record separator at any line number confirms an SD file.
        if (line.equals("$$$$") && (format.equals("sdf") ||
                                      format.equals("cssdf"))) {
            candidateList.removeAllExcept("sdf cssdf");
            stopRecognizing();
        }

        if (lineCount > 12) {
            stopRecognizing();
            candidateList.removeAllExcept("mol mol:V3 csmol csmdl " +
                    "sdf sdf:V3 cssdf rxn rxn:V3 csrxn rgf csrgf csmdl");
        }
    }

    private void stopRecognizing() {
        moreNeeded = false;
    }

    public boolean needsMore() {
        return moreNeeded;
    }

    /**
     * The two leading 3-character fields are each rated by RecognizerUtil.numericEdgeFlags. The
     * flags are ANDed, so the two must share at least one set bit.
     */
    static boolean isCountsLine(String line) {
        if (line.length() >= 6 &&
                (RecognizerUtil.numericEdgeFlags(line, 0, 3) &
                RecognizerUtil.numericEdgeFlags(line, 3, 3)) != 0)
            return true;

        return false;
    }

    /**
     * The V3000 marker must sit at indices 34 to 38 of the counts line.
     */
    private static boolean isV3000Line(String line) {
        return line.length() >= 39 && line.substring(34, 39).equals("V3000");
    }

    /**
     * Accepts lines like ">  <ID>" or ">  <ID> (1)". The line needs the prefix ">  <", a letter,
     * then letters, digits, '_', '.' or '-'. A closing '>' must follow unless the line ends, and a
     * space must follow it unless the line ends there. ">  <ID>x" fails because 'x' follows the
     * '>'.
     */
    private static boolean isSdfTagLine(String line) {
        if (!line.startsWith(">  <") || line.length() == 4 || !Character.isLetter(line.charAt(4))) {
            return false;
        }
        int i = 5;
        for (; i < line.length(); i++) {
            char c = line.charAt(i);
            boolean ok = Character.isLetterOrDigit(c) || c == '_' ||
                    c == '.' || c == '-';
            if (!ok) {
                break;
            }
        }
        if (i < line.length() && line.charAt(i) != '>') {
            return false;
        }

        if ((i < line.length() - 1) && (line.charAt(i + 1) != ' ')) {
            return false;
        }
        return true;
    }
}
