package beldetia.formats.recognizer;

public class GoutRecognizer extends Recognizer {
    private boolean moreNeeded = true;

    public GoutRecognizer(String format) {
    }

    public void tryToRecognize(String line, int lineCount, RecognizerList candidateList) {
        if (lineCount <= 8 && isLastLine()) {
            candidateList.remove("gout");
        }
        if (lineCount == 1) {
            if (line.startsWith(" Initial command.") ||
                    line.startsWith(" Entering Gaussian")) {
                moreNeeded = false;
                candidateList.removeAllExcept("gout");
            }
        } else if (lineCount >= 2 && lineCount <= 4) {
            if (line.startsWith(" Initial command.")) {
                moreNeeded = false;
                candidateList.removeAllExcept("gout");
            }
        } else if (lineCount == 7 || lineCount == 8) {
            if (line.startsWith(" Copyright") ||
                    line.startsWith(" This is the")) {
                moreNeeded = false;
                candidateList.removeAllExcept("gout");
            }
        }

        // If nothing fixed the format to gout by line 8, gout is dropped.
        if (lineCount == 8) {
            if (candidateList.size() != 1) {
                moreNeeded = false;
                candidateList.remove("gout");
            }
        }
    }

    public boolean needsMore() {
        return moreNeeded;
    }

}
