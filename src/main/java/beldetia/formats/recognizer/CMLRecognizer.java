package beldetia.formats.recognizer;

import beldetia.formats.MFileFormat;

public class CMLRecognizer extends Recognizer {
    private boolean moreNeeded = true;
    private boolean xmlHeaderSeen = false;

    /**
     * Type codes returned by detectDocumentType; -1 means no known tag starts the line.
     */
    private static int TYPE_XML = 0;
    private static int TYPE_CML = 1;
    private static int TYPE_MHEAD = 2;

    public CMLRecognizer(String format) {
    }

    public void tryToRecognize(String line, int lineCount, RecognizerList candidateList) {
        int recognizedTypes = detectDocumentType(line);
        if (recognizedTypes == TYPE_XML) {
            if (lineCount == 1) {
                // After an XML declaration on the first line, only the XML formats stay, and later
                // lines decide between cml and mrv.
                candidateList.removeAllExcept(MFileFormat.F_XML, MFileFormat.F_XML);
                xmlHeaderSeen = true;
            } else {
                // An XML declaration after the first line rules out both cml and mrv.
                moreNeeded = false;
                candidateList.remove("cml");
                candidateList.remove("mrv");
            }
        } else if (recognizedTypes == TYPE_CML || recognizedTypes == TYPE_MHEAD) {
        	moreNeeded = false;
            candidateList.removeAllExcept("mrv");
        } else {
            if (!xmlHeaderSeen ) {
                moreNeeded = false;
                candidateList.remove("cml");
                candidateList.remove("mrv");
            }
        }
    }

    private int detectDocumentType(String line) {
        // Lowercasing here makes every later tag check case-insensitive.
        line = line.toLowerCase().trim();
        StringBuffer startBuffer = new StringBuffer(line);
        int rt = -1;
        // Each match removes the text up to and including the first '>'. The next check then sees
        // the rest of the same line. Because the molecule check runs last, a line holding an mhead
        // tag followed by a molecule tag yields TYPE_CML.
        if (RecognizerUtil.isXml(startBuffer.toString())) {
            rt = TYPE_XML;
            int i = startBuffer.indexOf(">");
            if (i > -1) {
                startBuffer.delete(0, i + 1);
            }
        }
        if (isCmlStart(startBuffer.toString())) {
            rt = TYPE_CML;
            int i = startBuffer.indexOf(">");
            if (i > -1) {
                startBuffer.delete(0, i + 1);
            }
        }
        if (isMheadStart(startBuffer.toString())) {
            rt = TYPE_MHEAD;
            int i = startBuffer.indexOf(">");
            if (i > -1) {
                startBuffer.delete(0, i + 1);
            }
        }

        if (isMoleculeStart(startBuffer.toString())) {
            rt = TYPE_CML;
            int i = startBuffer.indexOf(">");
            if (i > -1) {
                startBuffer.delete(0, i + 1);
            }
        }
        return rt;
    }

    public boolean needsMore() {
        return moreNeeded;
    }

    private static boolean isCmlStart(String s) {
        s = s.trim();
        s = s.toLowerCase();
        return s.startsWith("<cml>") || s.startsWith("<cml ");
    }

    private static boolean isMheadStart(String s) {
        s = s.trim();
        s = s.toLowerCase();
        return s.startsWith("<mhead>") || s.startsWith("<mhead ");
    }

    private static boolean isMoleculeStart(String s) {
        s = s.trim();
        s = s.toLowerCase();
        return s.startsWith("<mdocument>") || s.startsWith("<mdocument ")
            || s.startsWith("<molecule>") || s.startsWith("<molecule ")
            || s.startsWith("<reaction>") || s.startsWith("<reaction ")
            ;
    }
}
