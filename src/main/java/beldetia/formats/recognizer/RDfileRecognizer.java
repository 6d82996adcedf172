package beldetia.formats.recognizer;

/**
 * Recognizer for the RDfile formats.
 */
public class RDfileRecognizer extends Recognizer {

  private boolean active = true;
  private String format;


  public RDfileRecognizer(String format) {
    this.format = format;
  }


  public void tryToRecognize(String line, int lineNum,
                             RecognizerList recognizers) {
    if (lineNum == 1) {
      // Both RDfile variants need a "$RDFILE " header on line 1. Without it, both are removed at
      // once.
      if (line.length() < 8 || !line.startsWith("$RDFILE "))
      {
	  recognizers.remove("rdf");
	  recognizers.remove("csrdf");
	  active = false;
      }
      return;
    }
    // From line 8 on, the length of that line decides: 10 or 14 characters keeps only csrdf; any
    // other length keeps rdf and csrdf.
    if (lineNum >= 8) {
      if (line.length() == 10 || line.length() == 14) {
        recognizers.removeAllExcept("csrdf");
      } else
        recognizers.removeAllExcept("rdf csrdf");
      active = false;
    }
  }


  public boolean needsMore() {
    return active;
  }


  public int getPriority() {
    // csrdf ranks one above rdf.
    return format.equals("rdf") ? 10 : 11;
  }
}
