package beldetia.formats;

import beldetia.formats.recognizer.Recognizer;
import beldetia.marvin.io.MolExportModule;
import beldetia.marvin.io.MolImportModule;

/**
 * A known file format: its name, recognizer, recognition level, rank, file extensions, flags,
 * query pair and import and export modules.
 */
public class MFileFormat {
    /** The format has a recognizer. */
    public static final long F_RECOGNIZER = 4L;
    /** The format has a recognizer and extensions: it can be picked by file extension alone. */
    public static final long F_EXTENSION = 2L;
    /** The format is XML. */
    public static final long F_XML = 16384L;

    /**
     * Package prefix for the recognizer class names in FORMATS, so "SMILESRecognizer" names a
     * class in that package.
     */
    private static final String RECOGNIZERS = "beldetia.formats.recognizer.";
    /**
     * Shared by smiles and smarts, which read with the same module.
     */
    private static final String SMILES_IMPORT = "beldetia.marvin.io.formats.smiles.SmilesImport";

    /**
     * Each constructor call takes the next value as its rank, so the rank is the index in FORMATS:
     * smiles 0, smarts 1.
     */
    private static int formatCount = 0;

    /** The known formats; the rank of a format is its place in this table. */
    static final MFileFormat[] FORMATS = {
        new MFileFormat("smiles", "SMILESRecognizer", 0, "smi smiles", "smarts", null,
            SMILES_IMPORT, "beldetia.marvin.io.formats.smiles.SmilesExport"),
        new MFileFormat("smarts", "SMILESRecognizer", 0, "sma smarts", null, "smiles",
            SMILES_IMPORT, null),
        new MFileFormat("cxsmiles", "SMILESRecognizer", 0, "cxsmi cxsmiles", "cxsmarts", null, null, null),
        new MFileFormat("cxsmarts", "SMILESRecognizer", 0, "cxsmarts", null, "cxsmiles", null, null),
        new MFileFormat("mol", "MDLRecognizer", 0, "mol mdl"),
        new MFileFormat("mol:V3", "MDLRecognizer", 0, ""),
        new MFileFormat("sdf", "MDLRecognizer", 0, "sdf sd"),
        new MFileFormat("sdf:V3", "MDLRecognizer", 0, ""),
        new MFileFormat("rxn", "MDLRecognizer", 0, "rxn"),
        new MFileFormat("rxn:V3", "MDLRecognizer", 0, ""),
        new MFileFormat("rgf", "MDLRecognizer", 0, "rgf"),
        new MFileFormat("rdf", "RDfileRecognizer", 0, "rdf"),
        new MFileFormat("mrv", "CMLRecognizer", 0, "mrv", null, null, null,
            "beldetia.marvin.io.formats.mrv.MrvExport"),
        new MFileFormat("cml", "CMLRecognizer", 0, "cml"),
        new MFileFormat("pdb", "PDBRecognizer", 0, "pdb ent"),
        new MFileFormat("xyz", "XYZRecognizer", 0, "xyz"),
        new MFileFormat("cube", "CubeRecognizer", 0, "cube"),
        new MFileFormat("gout", "GoutRecognizer", 0, "out"),
        new MFileFormat("inchi", "InchiRecognizer", 0, "inchi"),
        new MFileFormat("jtf", "JTFRecognizer", 0, "jtf"),
        new MFileFormat("mol2", "Mol2Recognizer", 0, "mol2"),
        new MFileFormat("sybyl", "SybylRecognizer", 0, ""),
        new MFileFormat("cdx", "CDXRecognizer", 0, "cdx"),
        new MFileFormat("abbrevgroup", "AbbrevGroupRecognizer", 0, "", null, null,
            "beldetia.marvin.io.formats.abbrevgroup.AbbrevGroupImport", null),
        new MFileFormat("dna", "NucleicAcidRecognizer", 0, ""),
        new MFileFormat("rna", "NucleicAcidRecognizer", 0, ""),
        new MFileFormat("peptide:1", "PeptideRecognizer", 0, ""),
        new MFileFormat("peptide:3", "PeptideRecognizer", 0, ""),
        new MFileFormat("peptide", "PeptideRecognizer", 0, ""),
        new MFileFormat("csmol", "MDLRecognizer", 0, "csmol"),
        new MFileFormat("csmdl", "MDLRecognizer", 0, "csmdl"),
        new MFileFormat("cssdf", "MDLRecognizer", 0, "cssdf"),
        new MFileFormat("csrxn", "MDLRecognizer", 0, "csrxn"),
        new MFileFormat("csrgf", "MDLRecognizer", 0, "csrgf"),
        new MFileFormat("csrdf", "RDfileRecognizer", 0, "csrdf"),
        new MFileFormat("base64", "Base64Recognizer", 1, ""),
        new MFileFormat("chime", "ChimeRecognizer", 1, ""),
        new MFileFormat("beldetia.struc.Molecule", null, 0, "ser"),
    };

    private final String name;
    private final int rank;
    private final String recognizer;
    private final int level;
    private final String[] extensions;
    private final long flags;
    private final String queryFormat;
    private final String nonQueryFormat;
    private final String importModule;
    private final String exportModule;

    private MFileFormat(String name, String recognizer, int level, String extensions) {
        // No query pair and no modules, so createImportModule and createExportModule return null
        // for these formats.
        this(name, recognizer, level, extensions, null, null, null, null);
    }

    private MFileFormat(String name, String recognizer, int level, String extensions,
            String queryFormat, String nonQueryFormat, String importModule, String exportModule) {
        this.name = name;
        // Moving an entry in FORMATS changes its rank and the ranks of all entries after it.
        this.rank = formatCount++;
        this.recognizer = recognizer;
        this.level = level;
        // An empty string gives no extensions. Split would give one empty extension, and "." + ""
        // would then match any name ending in a dot.
        this.extensions = extensions.isEmpty() ? new String[0] : extensions.split(" ");
        long f = 0;
        // F_EXTENSION is set only together with F_RECOGNIZER. A format without a recognizer, such
        // as the "ser" one, never gets it, even with extensions.
        if (recognizer != null) {
            f |= F_RECOGNIZER;
            if (this.extensions.length != 0) {
                f |= F_EXTENSION;
            }
        }
        // Only mrv and cml get F_XML, and they get it by name. No other entry is flagged.
        if (name.equals("mrv") || name.equals("cml")) {
            f |= F_XML;
        }
        this.flags = f;
        this.queryFormat = queryFormat;
        this.nonQueryFormat = nonQueryFormat;
        this.importModule = importModule;
        this.exportModule = exportModule;
    }

    /**
     * Each format has one name; callers take element 0.
     */
    public String[] getNames() {
        return new String[] {name};
    }

    public String[] getExtensions() {
        // The array is the format's own field, so a caller that changes it changes the format.
        return extensions;
    }

    boolean hasRecognizer() {
        return recognizer != null;
    }

    /**
     * Returns the recognition level for a null name, otherwise the rank of the named format
     * (lower is preferred).
     */
    public int getPriority(String name) {
        // A null name gives the recognition level: 0 for most formats, 1 for base64 and chime. Any
        // non-null name gives the rank, whatever the name is.
        return name == null ? level : rank;
    }

    /** Creates the recognizer of the named format. */
    public Recognizer createRecognizer(String name) throws MolFormatException {
        try {
            // The recognizer class needs a public constructor taking the format name. Any
            // reflection failure becomes a MolFormatException that keeps the cause.
            return (Recognizer) Class.forName(RECOGNIZERS + recognizer)
                .getConstructor(String.class).newInstance(name);
        } catch (Exception ex) {
            throw new MolFormatException("Cannot create the recognizer of " + name, ex);
        }
    }

    /**
     * Returns true if the name is null or one of the names of this format, and its flags hold all
     * bits of exportFlags or all bits of importFlags.
     */
    public boolean matches(String name, long exportFlags, long importFlags) {
        // Flags of 0 match every format, since (x & 0) == 0, so findFormats(name, 0, 0) selects by
        // name alone. The name must match exactly: "mol" does not match "mol:V3".
        return (name == null || name.equals(this.name))
            && ((flags & exportFlags) == exportFlags || (flags & importFlags) == importFlags);
    }

    public String getAssociatedQueryFormat() {
        return queryFormat;
    }

    public String getAssociatedNonQueryFormat() {
        return nonQueryFormat;
    }

    /** Returns a new import module, or null if the format has none. */
    public MolImportModule createImportModule() {
        return (MolImportModule) newInstance(importModule);
    }

    /** Returns a new export module, or null if the format has none. */
    public MolExportModule createExportModule() {
        return (MolExportModule) newInstance(exportModule);
    }

    private Object newInstance(String className) {
        if (className == null) {
            return null;
        }
        try {
            // The module class needs a public no-argument constructor. A failure becomes an
            // unchecked IllegalStateException, unlike createRecognizer.
            return Class.forName(className).getConstructor().newInstance();
        } catch (Exception ex) {
            throw new IllegalStateException("Cannot create " + className, ex);
        }
    }
}
