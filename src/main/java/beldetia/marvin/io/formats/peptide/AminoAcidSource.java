/*
 * Loads a table of special amino acids from a dictionary bundled as a class resource. Unless the
 * environment is untrusted, it then appends entries from a custom dictionary file in the dot
 * directory. A single instance is built in the static initializer, and its constructor calls
 * initDictionary, which calls loadDictionary once for each source. loadDictionary grows five
 * parallel import arrays through makeArray and appends to three export vectors. The getters hand
 * out these shared arrays and vectors directly, and getExportMols replaces the stored SMILES
 * strings with parsed molecules in place on its first call.
 */
package beldetia.marvin.io.formats.peptide;

import beldetia.marvin.io.formats.smiles.SmilesImport;
import beldetia.marvin.util.Environment;
import beldetia.struc.Molecule;
import beldetia.util.DotfileUtil;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.security.AccessControlException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Class for getting information about special amino acids from the
 * built-in dictionary and the custom dictionary file in the dot directory.
 */
public class AminoAcidSource {
    /**
     * Resource path resolved through Environment.getResourceAsStream against this class, not a
     * file system path.
     */
    protected static final String defaultDictPath =
            "/beldetia/aminoacids.dict";
    private static AminoAcidSource instance;
    protected static boolean alreadyInitialized = false;
    /**
     * Stays null when Environment.UNTRUSTED is set, so initDictionary then reads only the bundled
     * dictionary.
     */
    protected static String customDictionaryPath = null;

    static {
        if(!Environment.UNTRUSTED)
            customDictionaryPath = DotfileUtil.getDotDir().toString() +
                File.separator + "custom_aminoacids.dict";
        instance = new AminoAcidSource();
    }

    /**
     * The instance already exists from the static initializer, so this only returns it.
     */
    static synchronized public AminoAcidSource getInstance()
    {
        return instance;
    }

    /**
     * If the bundled load fails, or the custom file's load returns false, every data field is
     * reset: the import getters then return null and the export vectors are empty.
     */
    private AminoAcidSource()
    {
        if (!alreadyInitialized)
            alreadyInitialized = initDictionary();
        if (!alreadyInitialized)
            clearDataFields();
    }

    /**
     * Parallel arrays sharing one index per amino acid, with bundled entries first and custom
     * entries after them.
     */
    protected String[] IMPORT_3_LETTERS;
    protected String[] IMPORT_1_LETTER;
    protected String[] IMPORT_SMILES;
    protected int[] IMPORT_1ST_ATTACH_POINT;
    protected int[] IMPORT_2ND_ATTACH_POINT;

    protected Vector EXPORT_SHORT_NAMES = new Vector();
    protected Vector EXPORT_LONG_NAMES = new Vector();
    /**
     * Holds SMILES strings until getExportMols turns each one into a Molecule.
     */
    protected Vector EXPORT_MOLS = new Vector();

    protected void clearDataFields(){
        IMPORT_1_LETTER = null;
        IMPORT_3_LETTERS = null;
        IMPORT_SMILES = null;
        IMPORT_1ST_ATTACH_POINT = null;
        IMPORT_2ND_ATTACH_POINT = null;
        EXPORT_LONG_NAMES = new Vector();
        EXPORT_SHORT_NAMES = new Vector();
        EXPORT_MOLS = new Vector();
    }

    /**
     * The result is that of the last load attempted. A missing or unreadable custom file throws an
     * IOException that is swallowed here, which leaves res true from the bundled load and keeps
     * the bundled entries.
     */
    protected boolean initDictionary(){
        clearDataFields();
        InputStream input = Environment.getResourceAsStream(AminoAcidSource.class, defaultDictPath);
        if (input == null) {
                System.err.println("Cannot find "+defaultDictPath);
                return false;
        }
        boolean res = loadDictionary(input);
        try {
            input.close();
        } catch (IOException e) {
            res = false;
            e.printStackTrace();
        }
        // The arrays are non-null after the bundled load, so makeArray appends the custom entries
        // after them rather than replacing them.
        if (res && customDictionaryPath != null)
            try {
                input = new FileInputStream(customDictionaryPath);
                res = loadDictionary(input);
                input.close();
            } catch (IOException ex) {
            } catch (AccessControlException e){}
        return res;
    }

    /**
     * Accepts only lines that do not start with # and that split on spaces and tabs into exactly
     * five tokens; other lines are skipped silently. The columns are, in order, the name stored in
     * IMPORT_3_LETTERS, the name stored in IMPORT_1_LETTER, a SMILES string, and two integer
     * attach points.
     */
    private boolean loadDictionary(InputStream input){
        boolean res = true;
        DataInputStream in = new DataInputStream(input);
        BufferedReader br = new BufferedReader(new InputStreamReader(in));
        String strLine;
        StringTokenizer st;
        Vector SHORT_NAMES = new Vector();
        Vector LONG_NAMES = new Vector();
        Vector SMILES = new Vector();
        Vector FIRST_ATTACH = new Vector();
        Vector SECOND_ATTACH = new Vector();

        try {
            while ((strLine = br.readLine()) != null)   {
                if (strLine.startsWith("#"))
                    continue;
                st = new StringTokenizer(strLine, " \t");
                if (st.countTokens() != 5)
                    continue;
                SHORT_NAMES.add(st.nextToken());
                LONG_NAMES.add(st.nextToken());
                SMILES.add(st.nextToken());
                FIRST_ATTACH.add(st.nextToken());
                SECOND_ATTACH.add(st.nextToken());
            }
            int addLength = SHORT_NAMES.size();

            IMPORT_3_LETTERS = (String[])makeArray(IMPORT_3_LETTERS,
                    addLength, String.class, SHORT_NAMES);
            IMPORT_1_LETTER = (String[])makeArray(IMPORT_1_LETTER,
                    addLength, String.class, LONG_NAMES);
            IMPORT_SMILES = (String[])makeArray(IMPORT_SMILES,
                    addLength, String.class, SMILES);
            // A non-numeric attach column makes Integer.parseInt throw NumberFormatException,
            // which is not an IOException, so it is not caught here.
            IMPORT_1ST_ATTACH_POINT = (int[])makeArray(IMPORT_1ST_ATTACH_POINT,
                    addLength, Integer.TYPE, FIRST_ATTACH);
            IMPORT_2ND_ATTACH_POINT = (int[])makeArray(IMPORT_2ND_ATTACH_POINT,
                    addLength, Integer.TYPE, SECOND_ATTACH);
            /*
             * Setting up amno acid export data
             */
            for (int i=IMPORT_3_LETTERS.length-addLength; i<IMPORT_3_LETTERS.length;i++) {
                // The loop covers only the entries just appended. With 20 bundled and 3 custom
                // entries the arrays reach length 23 and i runs from 20 to 22. The export short
                // name comes from the second column and the long name from the first.
                String shortName = IMPORT_1_LETTER[i];
                String longName = IMPORT_3_LETTERS[i];
                EXPORT_SHORT_NAMES.add(shortName);
                EXPORT_LONG_NAMES.add(longName);
                EXPORT_MOLS.add(IMPORT_SMILES[i]);
            }


        } catch (IOException e) {
            e.printStackTrace() ;
            res= false;
        }
        return res;
    }

    /**
     * Like the other getters, this returns the shared array itself, so a caller's changes reach
     * every user of the singleton.
     */
    public String[] getImportNamesWithThreeLetters(){
        return IMPORT_3_LETTERS;
    }

    public String[] getImportNamesWithOneLetter(){
        return IMPORT_1_LETTER;
    }

    public String[] getImportSMILES(){
        return IMPORT_SMILES;
    }

    /**
     * Builds a new Vector on each call and needs a successful load, since IMPORT_SMILES is null
     * after clearDataFields.
     */
    public Vector getSMILESVector()
    {
        Vector vec = new Vector();
        for (int i=0;i<IMPORT_SMILES.length;i++)
            vec.add(IMPORT_SMILES[i]);
        return vec;
    }


    public int[] getImportFirtsAttachPoints(){
        return IMPORT_1ST_ATTACH_POINT;
    }

    public int[] getImportSecondAttachPoints(){
        return IMPORT_2ND_ATTACH_POINT;
    }

    public Vector getExportShortNames(){
        return EXPORT_SHORT_NAMES;
    }

    public Vector getExportLongNames(){
        return EXPORT_LONG_NAMES;
    }


    /**
     * <p>Creates a new array and assigns to it the elements of the second array.
     * If the first parameter is <code>null</code>, returns a new array of the specified
     * type initialized with the elements of the second argument (<code>Array.newInstance();
     * </code> and
     * <code>Array.setInt();</code> will be used). If the first parameter is not null, returns a
     * new array of the same type with the elements of the first parameter (<code>Array.newInstance();
     * </code>, <code>Array.setInt();</code> and <code>System.arraycopy()</code> will be used
     * )</p>
     *
     * @param  srcArray first array
     * @param  length length of array
     * @param  elementType Class object representing the element type of the array. My be <code>int.class</code>
     * @param  copyArray second array
     * @return the new array.
     * @see    java.lang.Class
     * @see    java.lang.reflect.Array

     */
    protected static Object makeArray(Object srcArray,
            int length,
            Class elementType, Vector copyArray
            )  {
        Object destArray;
        int srcLength = length;
        // With no existing array, the result holds exactly length new values. For int element
        // types the values are parsed from the Vector's strings, while object types are copied in
        // by copyInto.
        if (srcArray == null && length >= 0) {
            destArray = Array.newInstance(elementType, srcLength);
            if (elementType == Integer.TYPE)
                for (int i = 0; i < srcLength; i++)
                    Array.setInt (destArray, i, Integer.parseInt((String)copyArray.elementAt(i)));
            else
                copyArray.copyInto((Object[])destArray);
            return destArray;
        }
        else {
        	// Appending works like this: for an existing array of 4 and a length of 2, destLength
        	// is 6, indices 0 to 3 are copied over, and indices 4 and 5 take Vector elements 0 and
        	// 1.
        	int destLength = Array.getLength (srcArray) + srcLength;
        	destArray = Array.newInstance (elementType, destLength);
        	System.arraycopy (srcArray, 0, destArray, 0, Array.getLength (srcArray));
            if (elementType == Integer.TYPE)
                for (int i = Array.getLength (srcArray), j = 0; i < destLength; i++, j++)
                    Array.setInt (destArray, i, Integer.parseInt((String)copyArray.elementAt(j)));
            else
                for (int i = Array.getLength (srcArray), j = 0; i < destLength; i++, j++)
                    Array.set (destArray, i, copyArray.elementAt(j));
        }
        return destArray;
    }

    /**
     * Conversion is lazy: a String still in the first slot means no conversion has run yet, and
     * each SMILES is then parsed into a new Molecule that replaces it in the shared vector. An
     * empty vector makes firstElement throw NoSuchElementException. If a string fails to parse,
     * its new Molecule is still stored in its place.
     */
    public Vector getExportMols() {
        SmilesImport smilesImporter = null;
        if (EXPORT_MOLS.firstElement() instanceof String) {
            smilesImporter = new SmilesImport();
            for (int i=0;i<EXPORT_MOLS.size(); i++) {
                String mol = (String) EXPORT_MOLS.elementAt(i);
                Molecule m = new Molecule();
                try {
                    smilesImporter.readMol(mol, m);
                } catch (IOException e) {
                    System.out.println("Could not interpret amin acid SMARTS "+mol+"in dictionary");
                    e.printStackTrace();
                }
                EXPORT_MOLS.set(i, m);
            }
        }
        return EXPORT_MOLS;
    }

}
