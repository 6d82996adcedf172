package beldetia.formats.recognizer;

/**
 * <p>Abstract superclass for all line-based format recognizers.</p>
 *
 * A recognizer is capable of processing file lines of a given file
 * to determine whether this format is applicable or not.
 */
public abstract class Recognizer {

  private int lastProcessedLineNum = 0;
  private boolean lastLine = false;


  /**
   * Returns the priority of this recognizer.
   *
   * @return the priority, 10 by default
   */
  public int getPriority() {
    return 10;
  }


  /**
   * Tries to recognize the format of a file by the given line.
   *
   * @param line one line of input file
   *
   * @param lineNum line number starting with 1
   *
   * @param recognizers the RecognizerList object for
   *        calling recognizers.remove(), etc.
   */
  public abstract void tryToRecognize(String line, int lineNum,
                                      RecognizerList recognizers);


  /**
   * Checks if this recognizer needs more analysis (lines) to
   * recognize the respective format.
   *
   * @return true if more lines are needed
   */
  public abstract boolean needsMore();


  /**
   * @return the line number of the previous processed (tried to recognize)
   *         line
   */
  public int getLastProcessedLineNum() {
    return lastProcessedLineNum;
  }


  /**
   * @return true if the recognizer is engaged in processing the last line
   */
  public boolean isLastLine() {
    return lastLine;
  }


  /**
   * Set by RecognitionSubsystem after each tryToRecognize so that shifted list indices never give
   * a recognizer the same line again.
   */
  void setLastProcessedLineNum(int lineNum) {
    lastProcessedLineNum = lineNum;
  }


  // called by RecognitionSubsystem
  void markLastLine() {
    lastLine = true;
  }
}
