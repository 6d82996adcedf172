package beldetia.formats.recognizer;

public class SybylRecognizer extends Recognizer {
	private boolean pending = true;

	public SybylRecognizer(String format) {
	}


	public void tryToRecognize(
			String line, int lineNumber, RecognizerList results) {

		// Needs a number ending at column 4 followed by " MOL"; only a failing first line removes
		// sybyl.
		if (line.length() >= 8) {
			if ((RecognizerUtil.numericEdgeFlags(line, 0, 4)
					& RecognizerUtil.LAST_DIGIT) != 0
				&& line.substring(4, 8).equals(" MOL")) {

				results.removeAllExcept("sybyl");
			} else {
				if (lineNumber == 1) {
					results.remove("sybyl");
				}
			}
		} else {
			if (lineNumber == 1) {
				results.remove("sybyl");
			}
		}

		// One line is always enough to decide.
		pending = false;
	}


	public boolean needsMore() {
		return pending;
	}
}
