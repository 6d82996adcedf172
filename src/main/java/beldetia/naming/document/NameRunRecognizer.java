/*
 * Finds runs of text made of characters from a bitset, which the constructor seeds and create
 * extends with the first string of each pair. findNamePart returns the best-scoring single run,
 * trimmed by result. findNameCandidates standardizes the text and lists spans that bridge one
 * stray character and pass length and CJK-density tests, reporting their stray characters with
 * them. main feeds standard input or listed files to the recognizer held by LanguageRewriter.
 */
package beldetia.naming.document;

import beldetia.license.LicenseHandler;
import beldetia.marvin.io.formats.name.nameexport.Util;
import beldetia.naming.n2s.LanguageRewriter;
import beldetia.naming.n2s.Standardize;
import beldetia.util.IO;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Iterator;
import java.util.List;

public class NameRunRecognizer {
    private BitSet validChars = new BitSet();
    // これらの字が Name Run に入っていたなら、Run を途中できる
    final String knownInvalidChars = ("\u3001\u7684\u548c\u6216\uff1b\u3002\u5728\u4e0e/\u4e2d\u5982%\u4e3a\u4e2a\u53d6\u5176\u79cd\u4f7f\u662f\u7c7b\u5c06\u6210\u5e94\u4ea7\u4e8e\u901a\u6df7");

    NameRunRecognizer() {
        addChars("0123456789");
        addChars(",'\u2019\uff0d");
        addChars("(){}[]\u3010\u3011\u3008\u3009");
        addChars(" HRSEZ"); // HRSEZ は stereochemistry characters
        addChars("NOP");
        addChars("M");    // mol
        addChars("abcd");
        addChars("h");    // hydro
        addChars("C");
        addChars("\u03b1\u03b2\u03b3\u03b4");
        addChars("l");    // solution?

        addChars("\u66f1\u57b8\u7b28\u6c23\u514b");
    }

    /**
     * An odd-length list makes the unchecked second next() throw NoSuchElementException, so the
     * list must hold an even number of entries.
     */
    public static NameRunRecognizer create(List<String> prefixReplacements) {
        NameRunRecognizer r = new NameRunRecognizer();
        // entries come in pairs; only the first of each pair adds valid characters
        for (Iterator<String> i = prefixReplacements.iterator(); i.hasNext(); ) {
            String l = i.next();
            i.next();
            r.addChars(l);
        }
        return r;
    }

    private void addChars(String s) {
        for (int i = s.length(); --i >= 0; ) {
            char ch = s.charAt(i);
            validChars.set(ch);
        }
    }
    
    public String findNamePart(String text) {
        final int len = text.length();
        int index = 0;
        int longestRunStart = 0;
        int longestRunScore = 0;
        int longestRunLength = 0;
        boolean atWordBoundary = false;
        while (index < len) {
            while (index < len && !validChars.get(text.charAt(index))) ++index;
            int runStart = index;
            int spaceCount = 0;
            int length = 0;
            while (index < len  && validChars.get(text.charAt(index))) {
                char ch = text.charAt(index++);
                if (ch == ' ') {
                    atWordBoundary = true;
                    ++spaceCount;
                }
            }
            length = index - runStart;
            // Spaces do not count toward the score: the run "ab cd" has length 5 and score 4. Only
            // a strictly higher score wins, so ties keep the earlier run.
            int score = length - spaceCount;
            if (score > longestRunScore) {
                longestRunStart = runStart;
                longestRunLength = length;
                longestRunScore = score;
                // atWordBoundary is set by a space in any run so far and is never reset. Once it
                // is set and the best run exceeds five characters, later runs are not compared.
                if (longestRunLength > 5) {
                    if (atWordBoundary) break;
                }
            }
        }
        // Returns null only when the text has no valid character; result can still trim a found
        // run down to an empty string.
        if (longestRunLength >= 1) {
            return result(text, longestRunStart, longestRunLength);
        }
        return null;
    }

    /**
     * start is the raw run start, so the hyphen check below looks at the character before the
     * untrimmed run.
     */
    private String result(String text, int start, int len) {
        String ret = text.substring(start, start + len);
        while (!ret.isEmpty() && isNotStartingCharacter(ret.charAt(0))) 
            ret = ret.substring(1);
        while (!ret.isEmpty() && isClosingBracket(ret.charAt(0))) 
            ret = ret.substring(1);
        while (!ret.isEmpty() && isNotEndingCharacter(ret.charAt(ret.length() - 1))) 
            ret = ret.substring(0, ret.length() - 1);
            
        // When the run starts with "-" right after I, V or X, also drops the "-" and the digits
        // after it if there are at most three.
        if (ret.startsWith("-") && start > 0 &&
            isRomanNumeralLetter(text.charAt(start - 1))) {
            
            // i counts the hyphen plus the digits after it: "-12abc" gives i = 3 and becomes
            // "abc", while "-1234x" gives i = 5 and is kept as is.
            int i = 1; // suppressing [1-6] prefix
            while (i < ret.length() && Util.isDigit(ret.charAt(i))) ++i;
            if (i <= 4) ret = ret.substring(i);
        }
        return ret;
    }

    private boolean isNotStartingCharacter(char ch) {
        if (ch >= 'a' && ch <= 'z') return true;
        if (")]}".indexOf(ch) != -1) return true;
        return false;
    }

    private boolean isNotEndingCharacter(char ch) {
        return ("([{0123456789" + (char)0x514b + (char)0xff08).indexOf(ch) != -1;
    }

    private boolean isClosingBracket(char ch) {
        return (")]}".indexOf(ch) != -1);
    }
    
    private boolean isRomanNumeralLetter(char ch) {
        return "IVX".indexOf(ch) != -1;
    }

    private final static boolean dbg = false;
    List<String> findNameCandidates(String text) {
        String orgText = text;
        text = Standardize.get(text);

        List<String> ret = new ArrayList<String>();
        final int len = text.length();
        int index = 0;
        while (true) {
            while (index < len && !validChars.get(text.charAt(index))) ++index;
            if (index == len) return ret;
            int runStart = index;
            while (true) {
                if (!validChars.get(text.charAt(index))) {
                    // A run that stops at one of these characters, or that reaches the end of the
                    // text, yields no candidate.
                    if (knownInvalidChars.indexOf(text.charAt(index)) != -1) {
                        break;
                    }
                    // runMax is the candidate's exclusive end. With valid characters at 0 to 4, a
                    // stray one at 5, valid ones at 6 to 8 and an invalid one at 9, runMax becomes
                    // 9 and index stops at 9.
                    int runMax = index;
                    if (index < len - 1) { 
                        while (index + 1 < len && validChars.get(text.charAt(index + 1))) ++index;
                        if (index > runMax) runMax = index + 1;
                        ++index; // coming to the stopper
                    }
                    if (runMax >= runStart + 6) {
                        String candidate = result(text, runStart, runMax - runStart);
                        if (candidate.length() >= 6) {
                            int cjkCount = 0;
                            for (char ch : candidate.toCharArray()) {
                                if (Character.UnicodeBlock.of(ch) == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS) ++cjkCount;
                            }
                            // At least half of the candidate must be CJK unified ideographs, so a
                            // 10-character candidate needs 5 of them.
                            if (cjkCount < candidate.length() / 2) break;

                            String nonCandidate = nonNamePart(candidate);
                            // A candidate made only of valid characters has no stray part to
                            // report, so it is skipped.
                            if (!nonCandidate.isEmpty()) {
                                // Each entry is the stray characters with tabs escaped, then a
                                // tab, then the candidate.
                                ret.add(nonCandidate.replace("\t", "\\t") + "\t" + candidate);
                                if (dbg) System.err.println("candidate: " + candidate + " " + nonCandidate + " [" + orgText + "]");
                            }
                        }
                    }
                    break;
                }
                ++index;
                if (index == len) return ret;
            }
        }
    }

    private String nonNamePart(String candidate) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < candidate.length(); ++i) {
            char ch = candidate.charAt(i);
            if (!validChars.get(ch)) sb.append(ch);
        }
        return sb.toString();
    }

    /**
     * With "-files", reads paths from standard input and writes each file's candidates to the path
     * plus ".candidates". Otherwise all of standard input is one document, and its candidates are
     * printed.
     */
    public static void main(String[] args) throws FileNotFoundException, IOException {
        if (args.length == 1 && args[0].equals("-files")) {
            for (String file : IO.readLines(new BufferedReader(new InputStreamReader(System.in)))) {
                File f = new File(file);
                System.out.print(f);
                write(findCandidates(IO.fileInputStream(f)), new File(f + ".candidates"));
                System.out.println();
            }
        } else {
            for (String candidate : findCandidates(System.in))
                System.out.println(candidate);
        }
    }

    private static void write(List<String> list, File file) throws IOException {
        BufferedWriter bw = new BufferedWriter(new FileWriter(file));
        for (String line : list) {
            bw.write(line);
            bw.write('\n');
        }
        bw.close();
    }

    /**
     * Decodes the bytes with the platform default charset. The license check runs only while
     * LanguageRewriter holds no recognizer.
     */
    private static List<String> findCandidates(InputStream is) throws IOException {
        String doc = new String(IO.readBytes(is));
        if (LanguageRewriter.getNameRunRecognizer() == null) LicenseHandler.getInstance().checkLicense("Chinese Name to Structure");
        return LanguageRewriter.getNameRunRecognizer().findNameCandidates(doc);
    }
}
