/*
 * Feeds input lines one at a time to format recognizers grouped in levels and names the single
 * surviving format, or fails with a message listing the candidates. Level 0 sees each line as it
 * arrives. A higher level is consulted only when the levels below need no more lines, and it is
 * then fed every stored line it has not yet seen. getFormat works on the list as processLine left
 * it, falling back on extension and priority filtering when several formats remain.
 */
package beldetia.formats.recognizer;

import beldetia.formats.MFileFormat;
import beldetia.formats.MFileFormatUtil;
import beldetia.formats.MolFormatException;

import java.util.ArrayList;
import java.util.List;

/**
 * Tries to recognize the format of the input file.
 */
public class RecognitionSubsystem {

  private RecognizerList altRecognizers;
  private RecognizerList recognizers;
  private List processedLines;
  /**
   * Per level, how many lines its recognizers have been fed; this is also the 1-based line number
   * passed to them and the replay start in processLine.
   */
  private int[] lineCounts;
  // the whole file's content is collected here
  private StringBuffer contentBuffer;
  // helper flag for improved error message
  private boolean endReached = false;

  public RecognitionSubsystem() throws MolFormatException {
    // The alternative set is used only to pick a format by file extension.
    MFileFormat[] altFormats = MFileFormatUtil.findFormats(null, MFileFormat.F_EXTENSION, MFileFormat.F_EXTENSION);
    altRecognizers = new RecognizerList(altFormats);

    MFileFormat[] formats = MFileFormatUtil.findFormats(null, MFileFormat.F_RECOGNIZER, MFileFormat.F_RECOGNIZER);
    recognizers = new RecognizerList(formats);

    int numLevels = recognizers.getLevelCount();
    if (altRecognizers.getLevelCount() > numLevels)
      numLevels = altRecognizers.getLevelCount();
    lineCounts = new int[numLevels];
    processedLines = new ArrayList();
    for (int i = 0; i < numLevels; i++)
      lineCounts[i] = 0;
    contentBuffer = new StringBuffer();
  }

  public int getNumProcessedLines() {
      return processedLines.size();
  }
  
  public boolean processLine(String line, boolean lastLine)
      throws MolFormatException {
    processedLines.add(line);
    // An empty final line is still recognized but left out of the stored content, and stored lines
    // are joined with '\n'.
    if (!lastLine || line.length() != 0) {
      if (processedLines.size() > 1)
        contentBuffer.append('\n');
      contentBuffer.append(line);
    }
    boolean more = recognizeAtLevel(line, lastLine, 0);
    // A higher level runs only while the levels below need no more lines; an empty level is
    // skipped and an unsorted one is sorted first.
    for (int level = 1; level < recognizers.getLevelCount() && !more;
         level++) {
      if (recognizers.size(level) == 0)
        continue;
      if (!recognizers.isLevelReady(level))
        recognizers.sortLevel(level);
      for (int j = lineCounts[level] ; j < processedLines.size(); j++) {
        boolean res = recognizeAtLevel((String)processedLines.get(j),
            lastLine && j == processedLines.size() - 1,
            level);
        // Only the newest line's result counts; older replayed lines just bring the level up to
        // date.
        if (j == processedLines.size() - 1)
          more |= res;
      }

    }
    if (lastLine)
      endReached = true;
    // Once a single recognizer is left in the list, no more lines are requested.
    return recognizers.size() == 1 ? false : more;
  }


  private boolean recognizeAtLevel(String line, boolean lastLine, int level) {
    lineCounts[level]++;
    // recognizers can remove themselves from the list.
    // don't call the same recognizer twice
    for (int i = recognizers.size(level) - 1; i >= 0; i--) {
      Recognizer recognizer = recognizers.getRecognizer(level, i);
      if (recognizer.getLastProcessedLineNum() < lineCounts[level]) {
        if (lastLine)
          recognizer.markLastLine();
        recognizer.tryToRecognize(line, lineCounts[level], recognizers);
        recognizer.setLastProcessedLineNum(lineCounts[level]);
        // A recognizer may remove several entries, and clamping i keeps the backward walk inside
        // the shrunken level.
        if (i > recognizers.size(level))
          i = recognizers.size(level);
      }
    }
    for (int i = recognizers.size(level) - 1; i >= 0; i--)
      if (recognizers.getRecognizer(level, i).needsMore())
        return true;
    return false;
  }


  public String getFormat(String ext) throws MolFormatException {
    RecognizerList head = null;
    if (recognizers.size() == 1)
      return recognizers.getNameAt(0);

    // A unique extension match wins outright; no match falls back to all recognizers, and several
    // matches restrict the recognizers to that extension.
    if (ext != null) {
      head = altRecognizers.filterByExtension(ext);
      if (head.size() == 1)
        return head.getNameAt(0);
      else if (head.size() == 0)
        head = recognizers;
      else
        head = recognizers.filterByExtension(ext);
    } else
      head = recognizers;

    head = head.filterByTopPriority();
    if (head.size() == 1)
      return head.getNameAt(0);

    String formats = head.toString();
    if (ext != null)
      throw new MolFormatException(ext +
          ": Cannot recognize format (" + formats + "?)");

    StringBuffer message = new StringBuffer();
    message.append("Cannot recognize format (");
    message.append(formats);
    message.append("?)");
    if (contentBuffer.length() != 0) {
      message.append("\nUnrecognized file contents:\n");
      // Content over 256 characters is cut to 253 plus "...", and "\n..." shows that the end of
      // the input was never reached.
      if (contentBuffer.length() > 256) {
        message.append(contentBuffer.substring(0, 253));
        message.append("...");
      } else
        message.append(contentBuffer.toString());
      if (!endReached)
        message.append("\n...");
    }
    throw new MolFormatException(message.toString());
  }

}
