/*
 * Decides between the generic "peptide" format and its one-letter ("peptide:1") and three-letter
 * ("peptide:3") variants by testing up to five lines against character, bracket-group and casing
 * rules. Each instance acts for the format name it was built with, and every instance narrows the
 * same shared list. A non-blank line that breaks a notation's rules removes that notation, and a
 * three-letter line of six or more characters keeps only "peptide:3". An input whose lines are all
 * blank removes the one-letter and generic formats.
 */
package beldetia.formats.recognizer;

import beldetia.marvin.io.formats.peptide.AminoAcidSource;
import beldetia.util.StringUtil;

import java.util.StringTokenizer;

/**
 * Recognizer for the peptide formats.
 */
public class PeptideRecognizer extends Recognizer {

  private boolean active = true;
  private String format;
  /**
   * Stays true only while every line seen so far was null or whitespace.
   */
  private boolean allBlank = true;


  public PeptideRecognizer(String format) {
    this.format = format;
  }


  public void tryToRecognize(String line, int lineNum,
                             RecognizerList recognizers) {
    // The line is still tested, but needsMore turns false once lineNum exceeds this.
    int maxLines = 5;
    boolean isBlank = line == null || line.trim().equals("");

    // peptide, peptide:1 and peptide:3 shares this recognizer
    if (format.equals("peptide")) {
      boolean peptide1 = canBe1LetterPeptide(line);
      boolean peptide3 = canBe3LetterPeptide(line);
      // A non-blank line that neither notation accepts removes all three peptide formats; a blank
      // one only ends this instance's search.
      if (!peptide1 && !peptide3) {
        if (!isBlank) {
          recognizers.remove(format);
          recognizers.remove("peptide:1");
          recognizers.remove("peptide:3");
        }
        active = false;
      } else if (peptide3 && line.length() >= 6) {
        recognizers.removeAllExcept("peptide:3");
        active = false;
      }
    } else if (format.equals("peptide:1")) {
      if (!canBe1LetterPeptide(line)) {
        if (!isBlank) {
          recognizers.remove(format);
          active = false;
        }
      } else {
        // On the last line, a line valid in both notations drops "peptide:1"; any one-letter line
        // drops the generic format.
        if (canBe3LetterPeptide(line) && isLastLine())
          recognizers.remove("peptide:1");
        recognizers.remove("peptide");
      }
    } else if (format.equals("peptide:3")) {
      if (!isBlank && !canBe3LetterPeptide(line)) {
        recognizers.remove(format);
        active = false;
      } else if (!isBlank && line.length() >= 6) {
        recognizers.removeAllExcept("peptide:3");
        active = false;
      } else if (!isBlank)
        recognizers.remove("peptide");
    }

    // if all lines were blank, remove peptide:1 and peptide
    allBlank &= isBlank;
    if (isLastLine() && allBlank) {
      recognizers.remove("peptide:1");
      recognizers.remove("peptide");
    }

    if (lineNum > maxLines)
      active = false;
  }


  public boolean needsMore() {
    return active;
  }


  /**
   * The line must have valid characters and groups and be all upper case once "(...)" groups and X
   * marks are stripped; the stripped text must then hold no leftover bracket and none of X, B, J,
   * U, O, Z (either case) or digits, hyphens aside. An empty string passes; whitespace fails as an
   * invalid character.
   */
  public static boolean canBe1LetterPeptide(String line) {
    boolean is1letter = !hasInvalidChars(line);
    is1letter = is1letter && hasValidGroups(line);
    if (is1letter) {
      line = removeGroups(line);
      is1letter = line.toUpperCase().equals(line);
    }
    if (is1letter && hasNoDigits(line)) {
      int Xpos = line.indexOf("X");
      int openparPos = line.indexOf("(");
      int closeparPos = line.indexOf(")");
      if (Xpos > openparPos || Xpos > closeparPos)
        is1letter = false;
      else if (Xpos < 0 && (openparPos >= 0 || closeparPos >= 0))
        is1letter = false;
      else if (Xpos < 0 && openparPos < 0 && closeparPos < 0) {
        String lc = "XBJUOZxbjuoz1234567890";
        for (int i = 0; i < line.length() && is1letter; i++) {
          char c = line.charAt(i);
          if (c != '-')
            is1letter = lc.indexOf(c) < 0;
        }
      }
    }
    return is1letter;
  }


  /**
   * Only the trimmed first line is examined, and three characters or fewer stay "peptide:1". With
   * groups stripped, "AlaGly" (6, mixed case) gives "peptide:3", while "ACDEF" (length 5) or
   * "GLYALA" (all upper case) gives "peptide:1".
   */
  public static String guessPeptideFormat(String peptide) {

    String format = "peptide:1";

    peptide = peptide.trim();
    int eol = peptide.indexOf('\n');
    if (eol >= 0)
      peptide = peptide.substring(0, eol);
    if (peptide.length() > 3) {
      peptide = removeGroups(peptide);
      if (peptide.length() % 3 != 0 || peptide.toUpperCase().equals(peptide))
        format = "peptide:1";
      else
        format = "peptide:3";
    }
    return format;
  }


  /**
   * Rejects a lower-case x, brackets when no X appears, digits unless both brackets appear,
   * nesting deeper than one level or a ')' before its '(', and any X that is not last and not
   * directly followed by '('.
   */
  private static boolean hasValidGroups(String line) {
    boolean hasValidGroups = true;
    int Xpos = line.indexOf('X');
    if (line.indexOf('x') >= 0)
      hasValidGroups = false;
    else if (Xpos < 0
        && (line.indexOf('(') >= 0 || line.indexOf(')') >= 0))
      hasValidGroups = false;

    if (hasValidGroups)
      hasValidGroups = hasNoDigits(line);

    // this will checks for (((X)))
    int parOpen = 0;
    for (int i = 0; i < line.length() && hasValidGroups; i++) {
      if (line.charAt(i) == '(')
        parOpen++;
      else if (line.charAt(i) == ')')
        parOpen--;

      hasValidGroups = parOpen >= 0 && parOpen < 2;
    }

    // check for xxx(X)
    while (hasValidGroups && Xpos >= 0 && Xpos < line.length() - 1) {
      // The scan resumes just after each X checked; an X in the last position ends the loop
      // unchecked.
      hasValidGroups = line.charAt(Xpos + 1) == '(';
      line = line.substring(Xpos + 1);
      Xpos = line.indexOf('X');
    }
    return hasValidGroups;
  }


  private static boolean hasNoDigits(String line) {
    boolean isOK = true;
    // if both parentheses appear, skip this test
    if (line.indexOf('(') < 0 || line.indexOf(')') < 0) {
      int breaker = line.length();
      if (breaker > 100)
        breaker = 100;
      String lc = "0123456789";
      for (int i = 0; i < breaker && isOK; i++) {
        isOK = lc.indexOf(line.charAt(i)) < 0;
      }
    }
    return isOK;
  }


  /**
   * Within the first 100 characters, any character other than a letter or one of "()-" is invalid,
   * which covers digits and whitespace.
   */
  private static boolean hasInvalidChars(String buffer) {
    boolean hasInvalidChars = false;
    int breaker = buffer.length();
    if (breaker > 100)
      breaker = 100;
    char next;
    String invalidChars = "@#$!%^&*[]+|\\/\"'`.,?~=:;";
    String validChars = "()-";
    for (int i = 0; i < breaker && !hasInvalidChars; i++) {
      next = buffer.charAt(i);
      hasInvalidChars = invalidChars.indexOf(next) >= 0
          | (!Character.isLetter(next) && validChars.indexOf(next) < 0);
    }
    return hasInvalidChars;
  }


  /**
   * After the general checks, only the first whitespace-separated token counts: optional H-/OH-
   * and -H/-OH ends and "(...)" groups are removed, and the rest must split into Xxx-style codes.
   * For example, "H-AlaGlySer-OH" becomes "AlaGlySer", which passes if Ala, Gly and Ser are import
   * names.
   */
  public static boolean canBe3LetterPeptide(String line) {
    if (line == null || line.trim().equals(""))
      return false;

    boolean is3letter = !hasInvalidChars(line) && hasValidGroups(line)
        && hasNoDigits(line);

    StringTokenizer st = new StringTokenizer(line, " \t\n");
    line = st.nextToken().trim();
    if (line.startsWith("H-"))
      line = line.substring(2);
    else if (line.startsWith("OH-"))
      line = line.substring(3);
    if (line.endsWith("-H"))
      line = line.substring(0, line.length() - 2);
    else if (line.endsWith("-OH"))
      line = line.substring(0, line.length() - 3);

    // remove (X)s, and remove proper 3-letter codes from the remaining string
    if (is3letter && line != null && line.length() > 2) {
      line = removeGroups(line);
      if (isThreeLetterSequence(line)) {
        AminoAcidSource aas = AminoAcidSource.getInstance();
        String[] threeLetterCodes = aas.getImportNamesWithThreeLetters();
        line = StringUtil.replaceAll(line, "-", "");
        // Codes are removed only when the hyphen-free length is a multiple of three; otherwise
        // text remains and the line fails.
        if (line.length() % 3 == 0)
          for (int i = 0; i < threeLetterCodes.length; i++)
            if (!threeLetterCodes[i].equals("H") &&
                !threeLetterCodes[i].equals("OH"))
              line = StringUtil.replaceAll(line, threeLetterCodes[i], "");
      }
    } else
      is3letter = false;

    return is3letter && line.equals("");
  }


  /**
   * Finds the last upper-case letter after position 0 and requires the text before it to split
   * into capital-lower-lower triples; the final code is not checked here. "AlaGlySer" gives
   * "AlaGly", which splits into "Ala" and "Gly", while "Ala-Gly-Ser" gives an 8-character prefix
   * and fails.
   */
  private static boolean isThreeLetterSequence(String line) {
    // the part before the last upper case letter must consist of
    // Xxx-like three-letter parts
    boolean threeLetterSeq = line.length() > 2;
    if (threeLetterSeq) {
      int start = 0;
      for (int i = line.length() - 1; i > 0 && start == 0; i--)
        if (Character.isUpperCase(line.charAt(i)))
          start = i;
      line = line.substring(0, start);
      threeLetterSeq = line.length() % 3 == 0;
      while (line.length() > 2 && threeLetterSeq) {
        String part = line.substring(0, 3);
        threeLetterSeq = Character.isUpperCase(part.charAt(0)) &&
            Character.isLowerCase(part.charAt(1)) &&
            Character.isLowerCase(part.charAt(2));
        line = line.substring(3);
      }
    }
    return threeLetterSeq;
  }


  /**
   * Removes all (X)s from the sequence.
   */
  private static String removeGroups(String line) {
    int r = line.lastIndexOf(')');
    int l = line.lastIndexOf('(');
    String tmp = line;
    // An unclosed "(" at the end is cut off together with the character before it, if any.
    if (l >= 0 && r < l)
      tmp = tmp.substring(0, Math.max(l - 1, 0));

    // Repeatedly cuts from the first '(' through the first ')', so "AX(Ser)C" becomes "AXC" and
    // then "AC" once X marks are dropped.
    l = tmp.indexOf('(');
    r = tmp.indexOf(')');
    while (l >= 0 && r >= 0) {
      String first = tmp.substring(0, l);
      String second = tmp.substring(r + 1);
      tmp = first + second;
      l = tmp.indexOf('(');
      r = tmp.indexOf(')');
    }

    tmp = StringUtil.replaceAll(tmp, "X", "");
    return tmp;
  }
}
