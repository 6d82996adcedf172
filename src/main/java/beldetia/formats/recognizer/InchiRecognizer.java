/*
 * Accepts "inchi" when a line starts with "InChI=" followed by a digit, and drops all other
 * candidates. Lines starting with "AuxInfo=" are passed over, keeping the search going. Any other
 * line removes "inchi".
 */
package beldetia.formats.recognizer;

public class InchiRecognizer extends Recognizer {
    private boolean moreNeeded = true;

    public InchiRecognizer(String format) {
    }

    public void tryToRecognize(String line, int lineCount, RecognizerList candidateList) {
        if (isInchiLine(line)) {
            moreNeeded = false;
            candidateList.removeAllExcept("inchi");
        } else {
        	if (!line.startsWith("AuxInfo=")) {
                moreNeeded = false;
                candidateList.remove("inchi");
                return;
        	} 
        }
    }

    public boolean needsMore() {
        return moreNeeded;
    }


    public static boolean isInchiLine(String line) {
        boolean rc = line.startsWith("InChI=");
        if (rc) {
            try {
                // charAt throws when "InChI=" ends the line; the exception is caught and reported
                // as false.
                rc = (line.charAt("InChI=".length()) >= '0') && (line.charAt("InChI=".length()) <= '9');
            } catch (IndexOutOfBoundsException e) {
                return false;
            }
        }
        return rc;
    }
}
