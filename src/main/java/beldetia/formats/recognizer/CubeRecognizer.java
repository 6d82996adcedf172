package beldetia.formats.recognizer;

public class CubeRecognizer extends XYZRecognizer {
    public CubeRecognizer(String format) {
        super(format);
    }

    public void tryToRecognize(String line, int lineCount, RecognizerList candidateList) {
        if (isLastLine() && lineCount < 7) {
            candidateList.remove("cube");
        }
        if( lineCount >= 3 ) {
            if (lineCount >= 3 && lineCount < 7) {
                if ( !isCubeLine(line, 3) ) {
                    candidateList.remove("cube");
                }
            } else if (lineCount == 7) {
                boolean ok = isCubeLine(line, 4);
                if (ok) {
                    candidateList.removeAllExcept("cube");
                } else {
                    candidateList.remove("cube");
                }
            }
        }
    }

    /**
     * The first whitespace-delimited token must be an optional '-' followed by digits. findReals
     * must then return a non-negative result for realCount values after that token. A blank line
     * returns false.
     */
    public static boolean isCubeLine(String line, int realCount) {
        int start = findNonWS(line, 0);
        if (start < 0) {
            return false;
        }
        int end = findWS(line, start);
        char c = line.charAt(start);
        if ((c != '-') && (c < '0' || c > '9')) return false;
        for (int i = start + 1; i < end; i++) {
            c = line.charAt(i);
            if (c < '0' || c > '9') return false;
        }

        return (findReals(line, end, realCount) >= 0);
    }
}
