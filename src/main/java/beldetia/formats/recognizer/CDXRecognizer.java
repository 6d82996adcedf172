/*
 * Accepts cdx only when a line begins with a fixed eight-character prefix followed by four
 * characters of values 4, 3, 2, 1. In that case every other candidate is dropped. Any other line
 * removes "cdx". One line is enough, so needsMore is false after the first call.
 */
package beldetia.formats.recognizer;

public class CDXRecognizer extends Recognizer {
    private boolean moreNeeded = true;


    public CDXRecognizer(String format) {
    }

    public void tryToRecognize(String line, int lineCount, RecognizerList candidateList) {
        if (!line.startsWith("VjCD0100")) {
            moreNeeded = false;
            candidateList.remove("cdx");
            return;
        }
        else {
            char[] cs = line.toCharArray();
            boolean ok = true;
            // The four characters after the 8-character prefix must have the values 4, 3, 2, 1; a
            // line shorter than 12 characters is not cdx.
            for ( int i=8; i<12; i++ ) {
               if ( i >= cs.length || (byte)cs[i] != (12-i) ) {
                   ok = false;
                   break;
               }
            }
            if ( !ok ) {
                moreNeeded = false;
                candidateList.remove("cdx");
                return;
            }
        }

        candidateList.removeAllExcept("cdx");
        moreNeeded = false;
    }

    public boolean needsMore() {
        return moreNeeded;
    }
}
