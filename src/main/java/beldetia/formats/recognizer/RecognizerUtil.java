package beldetia.formats.recognizer;

class RecognizerUtil {
	/** Used with {@link #numericEdgeFlags(String, int, int)}. */
	public static final int FIRST_DIGIT = 1, LAST_DIGIT = 2;

	/**
	 *  Are both ends of S.substring(off, off + len) numeric digits?
	 *  @return flags composed of FIRST_DIGIT and LAST_DIGIT
	 */
	public static int numericEdgeFlags(String s, int off, int len) {
		String str;
		char ch, lch;
		int result = 0;

		str = s.substring(off, off + len);
		ch = str.charAt(0);
		lch = str.charAt(str.length() - 1);
		if (ch >= '0' && ch <= '9') {
			result |= FIRST_DIGIT;
		}
		if (lch >= '0' && lch <= '9') {
			result |= LAST_DIGIT;
		}

		// If either edge is a digit, the trimmed text must parse as an int, otherwise no flag is
		// returned; e.g. "  12" gives LAST_DIGIT, "1a2b" gives 0.
		if (result != 0) {
			// Trimming may remove everything, and charAt on the empty string then throws.
			str = str.trim();
			lch = str.charAt(str.length() - 1);
			ch = str.charAt(0);
			if ((ch >= '0' && ch <= '9') || (lch >= '0' && lch <= '9')) {
				try {
					Integer.parseInt(str);
				} catch (NumberFormatException ex) {
					return 0;
				}
			}
		}

		return result;
	}

	/** Starts with {@code <?xml} (after trimming, downcasing). */
	public static boolean isXml(String line) {
		return line.trim().toLowerCase().startsWith("<?xml");
	}
}
