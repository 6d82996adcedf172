package beldetia.formats.recognizer;

/**
 * Recognizer for the Protein Data Bank format.
 */
public class PDBRecognizer extends Recognizer {

  /**
   * Verdicts returned by testLine and testRecord, in rising certainty.
   */
  public static final int NO = 0, CAN_BE = 1, SURE = 2;

  private static final String[] sureRecords = {
    "JRNL  ", "OBSLTE", "CAVEAT", "COMPND", "KEYWDS", "EXPDTA", "REVDAT",
    "SPRSDE", "DBREF ", "SEQADV", "SEQRES", "MODRES", "FTNOTE", "HETNAM",
    "HETSYN", "FORMUL", "CRYST1", "CRYST2", "CRYST3", "ORIGX1", "ORIGX2",
    "ORIGX3", "SCALE1", "SCALE2", "SCALE3", "SIGATM", "HETATM"
  };

  private static final String[] canBeRecords = {
    "HEADER", "TITLE ", "SOURCE", "ATOM  ", "REMARK", "AUTHOR", "HET   ",
    "USER  "
  };

  private boolean undecided = true;


  public PDBRecognizer(String format) {
  }


  public void tryToRecognize(String line, int lineNum,
                             RecognizerList recognizers) {
    int lineType = testLine(line);
    if (lineType == SURE || (lineType == CAN_BE && lineNum >= 2)) {
      recognizers.removeAllExcept("pdb");
      undecided = false;
    } else if (lineType == NO) {
      recognizers.remove("pdb");
      undecided = false;
    }
  }


  public boolean needsMore() {
    return undecided;
  }


  public static int testLine(String line) {
    line = line.toUpperCase();
    if (line.length() < 6)
      return NO;
    int recordType = testRecord(line.substring(0, 6));
    if (recordType == CAN_BE || recordType == SURE)
      return recordType;
    // a MODEL record with a numeric serial number
    if (line.startsWith("MODEL     ") && line.length() >= 14) {
      // Columns 11 to 14 hold the serial; a numeric one proves the format, a non-numeric one rules
      // the line out, and a blank one falls through to NO.
      String serial = line.substring(10, 14).trim();
      if (serial.length() > 0) {
        try {
          Integer.parseInt(serial);
          return SURE;
        } catch (NumberFormatException nfe) {
          return NO;
        }
      }
    }
    return NO;
  }


  public static int testRecord(String line) {
    for (int i = 0; i < sureRecords.length; i++)
      if (line.equals(sureRecords[i]))
        return SURE;
    for (int i = 0; i < canBeRecords.length; i++)
      if (line.equals(canBeRecords[i]))
        return CAN_BE;
    return NO;
  }

}
