package beldetia.formats.recognizer;

import beldetia.util.StringUtil;

public class NucleicAcidRecognizer extends Recognizer {

    private boolean moreNeeded = true;
    private String sequenceType;

    public NucleicAcidRecognizer(String sequenceType) {
        this.sequenceType = sequenceType;
    }

    public void tryToRecognize(String line, int lineCount, RecognizerList candidateList) {
        if (sequenceType.equals("rna")) {
            if (!canBeRNASequence(line)) {
                moreNeeded = false;
                candidateList.remove(sequenceType);
            }
        } else if (sequenceType.equals("dna")) {
            if (!canBeDNASequence(line)) {
                moreNeeded = false;
                candidateList.remove(sequenceType);
            }
        }
        if (lineCount > 5) {
            moreNeeded = false;
        }
    }

    public boolean needsMore() {
        return moreNeeded;
    }


    /**
     * Deletes T, A, C and G in turn and passes only if nothing remains. Example: "GATTACA" leaves
     * "G" after T, A and C are removed, and "" after G, so it passes. Only uppercase counts, so
     * "acgt" fails. The empty string passes.
     */
    public static boolean canBeDNASequence(String text) {
        String dna[] = {"T", "A", "C", "G"};
        int i = 0;
        while (i < dna.length) {
            if (text.length() > 0) {
                text = StringUtil.replaceAll(text, dna[i], "");
            } else break;
            i++;
        }
        return text.length() == 0;
    }

    /**
     * Works like the DNA check with U in place of T, so any line containing T fails.
     */
    public static boolean canBeRNASequence(String text) {
        String rna[] = {"U", "A", "C", "G"};
        int i = 0;
        while (i < rna.length) {
            if (text.length() > 0) {
                text = StringUtil.replaceAll(text, rna[i], "");
            } else break;
            i++;
        }
        return text.length() == 0;
    }
}
