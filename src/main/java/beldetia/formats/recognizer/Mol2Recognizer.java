/*
 * Keeps only "mol2" when a line starts with "@<TRIPOS>MOLECULE" in any letter case. Blank lines
 * and '#' lines are passed over. The first other line removes "mol2".
 */
package beldetia.formats.recognizer;

public class Mol2Recognizer extends Recognizer {
    private boolean moreNeeded = true;


    public Mol2Recognizer(String format) {
    }

    public void tryToRecognize(String line, int lineCount, RecognizerList candidateList) {
        if (line.length() >= "@<TRIPOS>MOLECULE".length() &&
                (line.substring(0, "@<TRIPOS>MOLECULE".length())).toLowerCase().
                        equals("@<tripos>molecule")) {
            moreNeeded = false;
            candidateList.removeAllExcept("mol2");
        } else if (!line.startsWith("#") && line.trim().length() != 0) {
            moreNeeded = false;
            candidateList.remove("mol2");
        }
    }

    public boolean needsMore() {
        return moreNeeded;
    }
}
