package beldetia.formats.recognizer;

public class ChimeRecognizer extends Recognizer {
    private boolean moreNeeded = true;

    public ChimeRecognizer(String format) {
    }


    public void tryToRecognize(String line, int lineCount, RecognizerList candidateList) {
        if (canBeChime(line)) {
            moreNeeded = lineCount < 2;
            if (lineCount >= 2) {
                candidateList.remove("chime");
            }
        } else {
            moreNeeded = false;
            candidateList.remove("chime");
        }
    }

    public boolean needsMore() {
        return moreNeeded;
    }

    /**
     * A lookup table indexed by character code. Codes of 256 and above are rejected by the bounds
     * check in canBeChime before indexing.
     */
    private static final boolean[] ALLOWED_CHARS;

    static {
        ALLOWED_CHARS = new boolean[256];
        for (int i = 0; i < 256; i++) {
            if (i == '$' || i == '^' || (i >= '0' && i <= '9') || (i >= 'a' && i <= 'z') || (i >= 'A' && i <= 'Z')) {
                ALLOWED_CHARS[i] = true;
            }
            if (i == '\r' || i == '\n') {
                ALLOWED_CHARS[i] = true;
            }
        }
    }

    /**
     * An empty string returns true.
     */
    public static boolean canBeChime(String text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < 0 || c >= ALLOWED_CHARS.length || !ALLOWED_CHARS[c]) {
                return false;
            }
        }
        return true;
    }

}
