/*
 * Tests whether input is XYZ by tracking the record layout: an optional leading '#' line, a
 * positive atom count line, a title line, then atom lines. The first atom line decides: an element
 * symbol followed by three reals keeps only xyz, anything else removes it. A count-position line
 * that is neither a count nor an atom line also removes xyz. recordStart and atomCount carry the
 * position between calls.
 */
package beldetia.formats.recognizer;

import beldetia.struc.MolAtom;

public class XYZRecognizer extends Recognizer {

	private boolean pending = true;
	private int atomCount;
	private boolean commentSeen = false;
	private int recordStart = 1;


	public XYZRecognizer(String format) {
	}


	public void tryToRecognize(
			String line, int lineNumber, RecognizerList results) {
		if (isLastLine() && lineNumber < 2) {
			results.remove("xyz");
		}

		if (lineNumber == 1 && line.startsWith("#")) {//comment-line
			commentSeen = true;
			recordStart += 1;
			return;
		}

		int lineInRecord = lineNumber - (recordStart - 1);
		if (lineInRecord == atomCount + 3) {
			recordStart += atomCount + 2;
			lineInRecord -= atomCount + 2;
		}

		if (lineInRecord == 1) {// count line
			if (isXYZCountLine(line)) {
				atomCount = Integer.parseInt(line.trim());
			} else if (!isXYZAtomLine(line)) {
				results.remove("xyz");
				pending = false;
			}
		} else if (lineInRecord >= 3) {// first atom line
			if (isXYZAtomLine(line)) {
				results.removeAllExcept("xyz");
			} else {
				results.remove("xyz");
			}
			pending = false;
		}
	}


	public boolean needsMore() {
		return pending;
	}


	public static boolean isXYZCountLine(String line) {
		try {
			return Integer.parseInt(line.trim()) > 0;
		} catch (NumberFormatException ex) {
			return false;
		}
	}


	public static boolean isXYZAtomLine(String line) {
		int i, j;
		char ci;

		if ((i = findNonWS(line, 0)) < 0) {
			return false;
		}
		j = i;
	
		for (i = j + 1; i < line.length(); i++) {
			ci = line.charAt(i);
			if (ci < 'a' || ci > 'z') {
				break;
			}
		}

		// j is the first non-space index; the symbol is that character uppercased plus the
		// lowercase letters after it, so 'cl' becomes 'Cl'.
		if (j < line.length()) {
			if (MolAtom.numOf(line.substring(j,j+1).toUpperCase() +
							line.substring(j+1, i)) == 0) {
				return false;
			}
		} else {
			return false;
		}	


		if ((i = findReals(line, findWS(line, i), 3)) < 0) {
			return false;
		}
	
		return true;
	}


	protected static int findReals(String line, int pos, int count) {
		int i;
		int j = pos;
		String str;

		for (i = 0; i < count; i++) {
			if ((pos = findNonWS(line, j)) < 0) {
				return -1;
			}
			j = findWS(line, pos);

			str = line.substring(pos, j);
			try {
				Double.valueOf(str);
			} catch (NumberFormatException ex) {
				return -1;
			}
		}

		return j;
	}


	protected static int findWS(String line, int from) {
		char ci;

		for (int i = from; i < line.length(); i++) {
			ci = line.charAt(i);
			if (ci == 32 || ci == 9 || ci == 13 || ci == 10) {
				return i;
			}
		}

		return line.length();
	}


	protected static int findNonWS(String line, int from) {
		char ci;

		for (int i = from; i < line.length(); i++) {
			ci = line.charAt(i);
			if (ci != 32 && ci != 9) {
				return i;
			}
		}

		return -1;
	}

}
