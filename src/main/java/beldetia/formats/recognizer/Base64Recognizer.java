/*
 * Tests whether text can be Base64, one line at a time. tryToRecognize drops "base64" on a line
 * that fails canBeBase64Line. A first line with one particular four-character start keeps only
 * "base64" at once. Any second line ends the search either way. canBeBase64 applies the same line
 * test to every line of a whole text.
 */
package beldetia.formats.recognizer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

public class Base64Recognizer extends Recognizer {

    private boolean moreNeeded = true;


    public Base64Recognizer(String format) {
    }


    public void tryToRecognize(String line, int lineCount, RecognizerList candidateList) {
        if (lineCount == 1) {
            if (canBeBase64Line(line)) {
                if (line.length() > 2 && line.startsWith("H4")) {
                    char c = line.charAt(2);
                    if (c == 's' || c == 't' || c == 'u' || c == 'v') {
                        moreNeeded = false;
                        candidateList.removeAllExcept("base64");
                    }
                }
            } else {
                moreNeeded = false;
                candidateList.remove("base64");
            }
        } else {
            if (canBeBase64Line(line)) {
                moreNeeded = false;
            } else {
                moreNeeded = false;
                candidateList.remove("base64");
            }
        }
    }

    public boolean needsMore() {
        return moreNeeded;
    }


    public static boolean canBeBase64(String text) {
        BufferedReader reader = new BufferedReader(new StringReader(text));
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                if (!canBeBase64Line(line)) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean canBeBase64Line(String text) {
        // The length must be a multiple of four; an empty line passes.
        if ((text.length() & 3) != 0) return false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')) {
            } else if (c == '+' || c == '/') {
            } else if (c == '=') {
                if (i == text.length() - 1) {
                    return true;
                }
                if (i == text.length() - 2) {
                    return text.charAt(i + 1) == '=';
                }
                return false;
            } else {
                return false;
            }
        }
        return true;
    }

}
