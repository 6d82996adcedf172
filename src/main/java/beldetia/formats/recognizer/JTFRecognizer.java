/*
 * Decides on "jtf" from the first line alone. The line is split into fields by
 * MFileFormatUtil.getJTFFields. A field equal to CD_STRUCTURE in any letter case keeps only "jtf",
 * and otherwise "jtf" is removed. needsMore is false after any call.
 */
package beldetia.formats.recognizer;

import beldetia.formats.MFileFormatUtil;

public class JTFRecognizer extends Recognizer {
    private boolean moreNeeded = true;


    public JTFRecognizer(String format) {
    }

    public void tryToRecognize(String line, int lineCount, RecognizerList candidateList) {
        if (lineCount == 1) {
            if (canBeJTFHeader(line)) {
                candidateList.removeAllExcept("jtf");
            } else {
                candidateList.remove("jtf");
            }
        }
        moreNeeded = false;
    }

    public boolean needsMore() {
        return moreNeeded;
    }


    public static boolean canBeJTFHeader(String line) {
        String[] fields = MFileFormatUtil.getJTFFields(line);
        if (fields == null) {
            return false;
        }
        for (int i = 0; i < fields.length; i++) {
            String s = fields[i];
            // A null field ends the scan with false, even if CD_STRUCTURE would appear later.
            if (s == null) {
                return false;
            }
            if ((s.toUpperCase()).equals("CD_STRUCTURE"))
                return true;
        }
        return false;
    }
}
