package beldetia.formats.recognizer;

public class SMILESRecognizer extends Recognizer {
	/**
	 * Contains the booleans for every character whether it is 
	 * part of a smiles substring or not.
	 */
	private static final boolean[] SMILES_CHARS;

	private boolean stillPossible = true;
	private int commentLines = 0;
	private String format;

	static {
		//Fill up the array of smiles characters which are supported
		boolean[] smilesChars = new boolean[256];
		for (int i = 0; i < 256; i++) {
			//Matching atoms
			if ("aAbBrcClnNoOpPsSIF".indexOf(i) >= 0) {
				smilesChars[i] = true;
			}
			//Digits, dot and percent sign
			if ("0123456789.%".indexOf(i) >= 0) {
				smilesChars[i] = true;
			}
			//Bond symbols
			if ("\\/-=#:~!@?;".indexOf(i) >= 0) {
				smilesChars[i] = true;
			}
			//Brackets, multiple molecules mark, textlabel attachment
			if ("()*,&".indexOf(i) >= 0) {
				smilesChars[i] = true;
			}
			//Line breaks
			if (i == 10 || i == 13) {
				smilesChars[i] = true;
			}
		}
		SMILES_CHARS = smilesChars;
	}


	public SMILESRecognizer(String format) {
		this.format = format;
	}


	public void tryToRecognize(
			String line, int lineNumber, RecognizerList results) {

		if (isComment(line)) {
			commentLines += 1;
		}

		if (line.length() == 0 || isComment(line)) {
			return;
		}

		// This marker line decides the format at once, discarding all other candidates.
		if (isEmptyCxsmiles(line)) {
			results.removeAllExcept("cxsmiles");
			return;
		}

		// SMILES and CXSMILES share one test, SMARTS and CXSMARTS the other; any other format name
		// is not checked.
		if (format.equals("smiles") || format.equals("cxsmiles")) {
			if (!canBeSMILES(line)) {
				results.remove("smiles");
				results.remove("cxsmiles");
				stillPossible = false;
			}
		} else if (format.equals("smarts") || format.equals("cxsmarts")) {
			if (!canBeSMARTS(line)) {
				results.remove("smarts");
				results.remove("cxsmarts");
				stillPossible = false;
			}
		}

		//Stop after more than five non-comment lines
		if (lineNumber - commentLines > 5) {
			stillPossible = false;
		}
	}


	public boolean needsMore() {
		return stillPossible; 
	}


	public static boolean canBeSMILES(String line) {
		if (isComment(line)) {
			return true;
		}
		//If it is read as SMARTS
		if (SMILESRecognizer.canBeSMARTS(line)) {
			//But before the first space/chiral specification,
			//there are bond symbols,
			//then we consider it SMARTS as well.
			for (int i = 0; i < line.length(); i++) {
				char ch = line.charAt(i);
				if (ch == 32 || ch == 9) {
					return true;
				}
				if ("~,$&!;".indexOf(ch) >= 0) {
					return false;
				}	
			}
			return true;
		}

		return false;
	}

	public static boolean canBeSMARTS(String line) {
		char ch;

		if (isComment(line)) {
			return true;
		}

		//Check the part before the first space or tab
		for (int i = 1; i < line.length(); i++) {
			ch = line.charAt(i);
			if (ch == 32 || ch == 9) {
				line = line.substring(0, i);
				break;
			}
		}

		if (line.endsWith(",")) {
			return false;
		}

		int idx = line.indexOf('$');
		if (idx >= 0) {
			// A '$' is accepted only when directly followed by '(' and then skips every other
			// check.
			return idx < line.length() - 1 && line.charAt(idx + 1) == '(';
		}

		if (isSignedInteger(line)) {
			return false;
		}

		for (int i = 0; i < line.length(); i++) {
			ch = line.charAt(i);
			if (ch == '[') {
				// Brackets must pair without nesting; each bracketed atom is cut out so its
				// contents escape the character check.
				int brk1 = line.indexOf(']', i + 1);
				int brk2 = line.indexOf('[', i + 1);
				if (brk1 < 0 || (brk2 >= 0 && brk2 < brk1)) {
					return false;
				}
				line = line.substring(0, i).concat(line.substring(brk1 + 1));
				// Recheck the same index, since the text after the bracket now sits there.
				i -= 1;
			} else if (ch == ']') {
				return false;
			}

		}

		int fgt = line.indexOf('>');
		int sgt = line.indexOf('>', fgt + 1);
		int tgt = line.indexOf('>', sgt + 1);
		// Exactly two '>' mark a reaction; arrows are dropped and '+' becomes '.' so the character
		// check accepts it.
		if (fgt >= 0 && sgt >= 0 && tgt < 0) {//self-defined reactions
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < line.length(); i++) {
				ch = line.charAt(i);
				if (ch != '>') {//Dot instead of plus
					if (ch == '+') {
						ch = '.';
					}
					buf.append(ch);
				}
			}
			line = buf.toString();
		}

		for (int i = 0; i < line.length(); i++) {
			ch = line.charAt(i);

			if (ch < 0 || ch >= SMILES_CHARS.length || !SMILES_CHARS[ch]) {
				// 'H' is not in the table and passes only as "(H)", ")H." or a trailing ")H".
				if (ch != 'H' || !isBareHydrogen(line, i)) {
					return false;
				}
			}

			//'rl' characters can come only after 'B' or 'C'
			if ("rl".indexOf(ch) >= 0) {
				if (i == 0) {
					return false;
				}
				char prev = line.charAt(i - 1);
				if ((prev != 'B' && ch == 'r')
						|| (prev != 'C' && ch == 'l')) {
					return false;
				}
			}
		}

		return true;
	}

	public static boolean isComment(String line) {
		return line.startsWith("#");
	}

	private static boolean isBareHydrogen(String line, int i) {
		if (line.charAt(i) != 'H' || i == 0) {
			return false;
		}

		if (i < line.length() - 1) {
			if (line.charAt(i-1) == '(' && line.charAt(i+1) == ')') {
				return true;
			} else if (line.charAt(i-1) == ')' && line.charAt(i+1) == '.') {
				return true;
			}
		}

		if (i == line.length()-1 && line.charAt(i-1) == ')') {
			return true;
		}

		return false;
	}

	private static boolean isSignedInteger(String line) {
		char ch;

		//Look for integer valued line (SMILEs cannot 
		//contain only a single number)
		line = line.trim();
		if (line.startsWith("-") || line.startsWith("+")) {
			line = line.substring(1);
		}

		if (line.length() == 0) {
			return false;
		}

		for (int i = 0; i < line.length(); i++) {
			ch = line.charAt(i);

			if (ch < '0' || ch > '9') {
				return false;
			}
		}

		return true;
	}

	private static boolean isEmptyCxsmiles(String line) {
		return line.startsWith(" |(-:cxsmiles:empty:-)|");
	}

}
