package beldetia.formats;

import beldetia.marvin.io.MDocSource;
import beldetia.marvin.io.MRecord;
import beldetia.marvin.io.MRecordImporter;
import beldetia.marvin.io.MRecordParseException;
import beldetia.marvin.io.MolExportException;
import beldetia.marvin.io.MonitorableInputStream;
import beldetia.marvin.io.SeekableInputStream;
import beldetia.marvin.util.JavaLangUtil;
import beldetia.marvin.util.MProgressMonitor;
import beldetia.struc.MDocument;
import beldetia.struc.MPropertyContainer;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;

/**
 * Molecule input class. Reads molecular descriptions from various file formats.
 */
public class MolImporter extends MDocSource {
    public static final int F_MOLMOVIE = 1;
    private MRecordImporter recordImporter = null;
    private boolean positionSaved = false;
    private long savedFilePointer;
    private int savedLineCount;
    private boolean rewindTablesBuilt = false;
    private ObjectInputStream objectStream = null;
    private File inputFile = null;
    private String formatName = null;
    private String options = null;
    private int formatFlags = 0;
    private int optionFlags = 0;
    private boolean queryMode = false;
    private boolean grabbingEnabled = false;
    private String charsetName = null;

    /*** reading state variables ***/
    private int recordCountMax;
    private int furthestRecord;
    private int recordCount;
    private long maxRecordOffset;
    private boolean endReached;

    private MDocument document = null;
    private Molecule molecule = null;

    /*** used in the case of random record access ***/
    private long[] recordOffsets = null;
    private int[] recordLineNumbers = null;
    private String fileName = null;

    public MolImporter() {}

    /**
     * Creates a MolImporter from a stream. MolImporter tries to
     * guess the file format.
     * 
     * @param in input data stream.
     * @exception IOException IO error.
     * @see #setOptions
     */
    public MolImporter(InputStream in) throws IOException, MolFormatException {
        initStream(in, null, null, null);
    }

    /**
     * Creates a MolImporter from a stream. This method accepts
     * the same options as {@link #setOptions(String)}.
     * 
     * @param in input data stream.
     * @param options file formats and options string. (can be null)
     * @exception IOException IO error.
     * @see #setOptions
     */
    public MolImporter(InputStream in, String options) throws IOException, MolFormatException {
        initStream(in, options, null, null);
    }

    /**
     * @param in the input data stream.
     * @param options file formats and options string. (can be null)
     * @param encoding character encoding.
     * @exception IOException IO error.
     * @see #setOptions
     */
    public MolImporter(InputStream in, String options, String encoding) throws IOException, MolFormatException {
        initStream(in, options, null, encoding);
    }

    /**
     * @param file input file.
     * @param options file formats and options string. (can be null)
     * @exception IOException IO error.
     * @see #setOptions
     */
    public MolImporter(File file, String options) throws IOException, MolFormatException {
        initStream(new SeekableInputStream(file), options, file.getName(), null);
    }

    /**
     * @param fileName name of the file.
     * @exception IOException IO error.
     */
    public MolImporter(String fileName) throws IOException, MolFormatException {
        this(fileName, null, null);
    }

    /**
     * Creates a MolImporter for the given file or URL, optionally showing
     * a progress monitor.
     * 
     * @param fileName Name of the file to be read.
     * @param parent parent component of the progress monitor, or null.
     * @param msg progress message, or null for no progress monitor.
     * @throws IOException IO error.
     * @throws MolFormatException Internal format error.
     */
    public MolImporter(String fileName, Object parent, String msg) throws IOException, MolFormatException {
        setOptions(null);
        openSource(fileName, parent, msg, null);
    }

    public String getFileName() {
        return this.fileName;
    }

    /**
     * Opens the given file for this molecule importer
     * and closes the previous one.
     * 
     * @param fileName The file name to be read by this molecule importer.
     * @throws IOException IO error.
     * @throws MolFormatException Internal format error.
     */
    public void setFileName(String fileName) throws IOException, MolFormatException {
        // The previous source is closed and both references are cleared, so the next source
        // decides between serialized and record reading on its own.
        if (this.recordImporter != null || this.objectStream != null) {
            close();
            this.objectStream = null;
            this.recordImporter = null;
        }
        openSource(fileName, null, null, null);
        // The position and tables are reset so that entry 0 refers to the start of the new source.
        this.positionSaved = false;
        this.rewindTablesBuilt = false;
    }

    public File getFile() {
        return this.inputFile;
    }

    /**
     * Returns active reader options.
     * @return the currently active file format import options.
     */
    public String getOptions() {
        return this.options;
    }

    /**
     * Sets reader options.
     * 
     * @param options file formats and options string.
     */
    public void setOptions(String options) {
        this.options = options;
    }

    public boolean isGrabbingEnabled() {
        return this.grabbingEnabled;
    }

    public void setGrabbingEnabled(boolean enable) {
        this.grabbingEnabled = enable;
    }

    public String getGrabbedMoleculeString() {
        return recordImporter.getMoleculeString();
    }

    public int getOptionFlags() {
        return this.optionFlags;
    }

    public void setOptionFlags(int flags) {
        this.optionFlags = flags;
    }

    /**
     * Returns, whether the input file contains several molecules or reaction.
     * @return true if the input file contains several molecules.
     */
    public boolean isMultiSet() {
        return (this.formatFlags & MFileFormatUtil.MULTISET) != 0;
    }

    /**
     * Returns, whether the input file contains molecule movie.
     * @return true if the input file is a molecule movie.
     */
    public boolean isMolMovie() {
       // MOLMOVIE forces a movie, NOMOLMOVIE disables it, otherwise xyz files are read as movies
       int c = this.formatFlags & (MFileFormatUtil.MOLMOVIE | MFileFormatUtil.NOMOLMOVIE);
       // When both MOLMOVIE and NOMOLMOVIE are set, c equals neither flag, so the xyz format check
       // decides.
       return (c == MFileFormatUtil.MOLMOVIE
               || (c != MFileFormatUtil.NOMOLMOVIE && this.formatName.equals("xyz")));
    }

    private InputStream wrapWithProgressMonitor(String fileName, Object parent,
            String msg, InputStream in) {
        // "%p" in the message is replaced by the file name, so "Reading %p" with a.mol gives
        // "Reading a.mol".
        int pi = msg.indexOf("%p");
        if (pi >= 0) {
            msg = msg.substring(0, pi).concat(fileName).concat(
                msg.substring(pi + 2));
        }
        // Seekable file streams are not wrapped. The Swing and AWT classes are loaded by name, and
        // any failure there leaves the stream unwrapped.
        if (!(in instanceof SeekableInputStream)) {
            try {
                Class c = Class.forName("javax.swing.ProgressMonitorInputStream");
                Class cc = Class.forName("java.awt.Component");
                Constructor co = c.getConstructor( new Class [] {
                        cc, Object.class, InputStream.class });
                in = (InputStream) co.newInstance(new Object [] {
                        parent, msg, in });
            } catch (Exception ex) {
            }
        }
        return in;
    }

    /**
     * Opens a file or URL for reading.
     * 
     * Options can also be supplied in 'fileName'
     * (<code>fileName:options</code>).
     * 
     * @param fileName Name of the file to be read.
     * @param parent parent component of the progress monitor.
     * @param msg progress message; "%p" is replaced by the file name.
     * @param encoding character encoding.
     * @throws IOException IO error.
     * @throws MolFormatException Internal format error.
     * @see #setOptions
     */
    private void openSource(String fileName, Object parent, String msg, String encoding) throws IOException, MolFormatException {
        String[] ss = MFileFormatUtil.splitFileAndOptions(fileName);
        InputStream in = null;
        // Only http and ftp prefixes are opened as URLs. Every other name is treated as a local
        // file, and only then is inputFile set.
        if (ss[0].startsWith("http:/")|| ss[0].startsWith("ftp:/")) {
            URL u = new URL(ss[0]);
            URLConnection c = u.openConnection();
            in = c.getInputStream();
            in = new MonitorableInputStream(in, c.getContentLength());
        }else{
            File file = new File(ss[0]);
            in = new SeekableInputStream(file);
            this.inputFile = file;

        }
        this.fileName = ss[0];

        if (msg != null) {
            in = wrapWithProgressMonitor(ss[0], parent, msg, in);
        }
        // Options embedded in the name as fileName:options win over the options set earlier.
        if (ss[1] == null) {
            ss[1] = getOptions();
        }
        // If setup fails, the stream just opened is closed here, because no importer yet owns it.
        try {
            initStream(in, ss[1], ss[0], encoding);
        } catch (IOException | RuntimeException ex) {
            in.close();
            throw ex;
        }
    }

    /**
     * Every reading counter is reset, so an importer reopened on a new source starts counting from
     * record 0.
     */
    private void initStream(InputStream in, String options, String fileName, String encoding) throws IOException, MolFormatException {
        this.savedFilePointer = 0;
        this.savedLineCount = 0;
        this.recordCountMax = 0;
        this.furthestRecord = 0;
        this.recordCount = 0;
        this.maxRecordOffset = 0;
        this.endReached = false;
        // The explicit encoding is stored before the options are parsed, so an encoding inside the
        // options is used only when none was passed.
        this.charsetName = encoding;

        // The encoding option is removed before the format and the options are split.
        options = stripEncodingOption(options);
        this.options = options;

        String[] ss = MFileFormatUtil.splitFormatAndOptions(options);
        this.formatFlags = MFileFormatUtil.preprocessFormatAndOptions(ss);

        String format = ss[0];
        if (format == null) {
            format = MFileFormatUtil.getUnguessableFormat(fileName);
        }

        MolInputStream min;
        if (in instanceof MolInputStream) {
            min = (MolInputStream)in;
        }
        else {
            min = new MolInputStream(in, format, charsetName, fileName);
        }
        this.fileName = fileName;

        String f = min.getFormat();

        // The serialized Molecule format name selects Java object deserialization instead of a
        // record importer.
        if (!f.equals("beldetia.struc.Molecule")) {
            // Text after a colon in the format name is dropped. The base name is used for the
            // error message and the format lookup.
            int ix = f.indexOf(':');
            if (ix >= 0) {
                f = f.substring(0, ix);
            }

            try {
                this.recordImporter = new MRecordImporter(min, ss[1]);
            } catch (IllegalCharsetNameException ex) {
                throw ex;
            } catch (UnsupportedCharsetException ex) {
                throw ex;
            } catch (MolFormatException ex) {
                throw ex;
            } catch (Exception ex) {
                throw new MolFormatException(
                    "Internal error: cannot create new instance for the " + f + " importer module", ex);
            }

            // the query mode follows the first known format that has a query or non-query counterpart
            MFileFormat[] arr = MFileFormatUtil.findFormats(f, 0, 0);
            // The query mode follows the first matching format that names a query or non-query
            // counterpart. If none does, the current mode is kept.
            for (int i = 0; i < arr.length; i++) {
            	MFileFormat fileFormat = arr[i];
                if (fileFormat.getAssociatedQueryFormat() != null) {
                    this.queryMode = false;
                    break;
                }
                if (fileFormat.getAssociatedNonQueryFormat() != null) {
                    this.queryMode = true;
                    break;
                }
            }

            this.recordImporter.setQueryMode(this.queryMode);
            this.formatName = this.recordImporter.getFormat();
        } else {
            this.objectStream = new ObjectInputStream(min);
            // Only the classes of the structure model and the java.lang and java.util classes
            // they hold are read.
            this.objectStream.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
                "beldetia.struc.**;java.lang.*;java.util.*;!*"));
            this.recordImporter = null;
        }
    }

    /**
     * Extracts encoding from options and stores it in charsetName unless an encoding was already given.
     * @param options file options
     * @return options without charset
     */
    private String stripEncodingOption(String options) {
        // Null options leave charsetName untouched.
        if (options == null) {
            return null;
        }
        String[] ss = MFileFormatUtil.getEncodingFromOptions(options);
        if (this.charsetName == null) {
            this.charsetName = ss[0];
        }
        return ss[1];
    }

    private void savePosition() throws IOException {
        // Only the first call records a position, so table entry 0 is the place before any record
        // was read. setFileName clears the flag for a new source.
        if (!this.positionSaved && this.recordImporter != null) {
            this.positionSaved = true;
            this.savedFilePointer = this.recordImporter.getFilePointer();
            this.savedLineCount = this.recordImporter.getLineCount();
        }
    }

    private void buildRewindTables() throws IOException {
        // The tables are built once per source, and setFileName clears the flag. They stay null
        // for serialized input or a non-seekable importer, which makes isRewindable return false.
        if (this.rewindTablesBuilt) return;
        savePosition();
        if (this.recordImporter == null || !this.recordImporter.isSeekable()) {
            this.recordOffsets = null;
            this.recordLineNumbers = null;
        } else {
            this.recordOffsets = new long[1];
            this.recordOffsets[0] = this.savedFilePointer;
            this.recordLineNumbers = new int[1];
            this.recordLineNumbers[0] = this.savedLineCount;
        }
        this.rewindTablesBuilt = true;
    }

    public boolean getQueryMode() {
        return queryMode;
    }

    /**
     * Sets the importer into query import mode.
     */
    public void setQueryMode(boolean q) {
        this.queryMode = q;
        // The format name is refreshed because the importer's reported format depends on the query
        // mode.
        if (this.recordImporter != null) {
            this.recordImporter.setQueryMode(q);
            this.formatName = this.recordImporter.getFormat();
        }
    }

    /**
     * Reads the next molecule.
     * @return the simplified molecule, or null at the end of the input.
     * @throws IOException I/O error occurred.
     */
    public Molecule read() throws IOException {
        Molecule m;
        if (this.objectStream != null) {
            m = readSerializedMolecule();
            if (m != null) {
                updateRecordCount(true);
            }
        } else {
            // Text formats return the simplified form of the molecule read. Serialized molecules
            // are returned as stored.
            m = readSimplifiedMol(this);
        }
        return m;
    }

    /**
     * It is used to create a molecule instance for the next import
     * operation.
     * @return a new molecule instance.
     * @throws IOException I/O error occurred.
     */
    public Molecule createMol() throws IOException {
        // The start position is saved before the importer can consume input.
        savePosition();
        return this.recordImporter.createMol();
    }

    private static Molecule readSimplifiedMol(MolImporter mi) throws IOException {
        // createMol needs a record importer, so this works only for text formats.
        Molecule m = mi.readMol(mi.createMol());
        return m != null ? m.getSimplifiedMolecule() : null;
    }

    @Override
    public MDocument nextDoc() throws IOException {
        return readDoc(null, null);
    }


    /**
     * Reads the next record from the input file.
     * 
     * @param doc If null, then a new document instance will be created.
     * @param m molecule used for the new document if <code>doc</code> is null.
     * @return the document, or null at the end of the input.
     * 
     * @see #isMultiSet()
     */
    public MDocument readDoc(MDocument doc, Molecule m) throws MolFormatException, IOException {
        MDocument d = null;
        if (this.objectStream != null) {
            try {
                Object ret = this.objectStream.readObject();
                // Both a null object and an object that is neither a document nor a molecule graph
                // end the input with an IOException. Only an EOFException ends it quietly with
                // null.
                if (ret != null) {
                    updateRecordCount(true);
                    if (ret instanceof MDocument) {
                        return (MDocument) ret;
                    }
                    if (ret instanceof MoleculeGraph) {
                        return new MDocument((MoleculeGraph) ret);
                    }
                }
                this.endReached = true;
                throw new IOException("Serialized object " + ret + " is not a molecule");
            } catch (EOFException ex) {
                this.endReached = true;
                return null;
            } catch (ClassNotFoundException ex) {
                this.endReached = true;
                throw new IOException("Serialized object is of unknown class");
            }
        } else {
            savePosition();
            // A molecule without a document is wrapped in a new document. For multi-set input that
            // document's main molecule then serves as the target to fill.
            if (doc == null && m != null) {
                doc = new MDocument(m);
            }
            if (isMultiSet()) {
              Molecule m2 = null;
              if (doc != null) {
                        m2 = (Molecule) doc.getMainMoleculeGraph();
                }
              try
              {
                m2 = recordImporter.readMultiSet(m2);
              }
              catch(MRecordParseException ex)
              {
                throw new MolFormatException(ex);
              }
              
                if (m2 != null) {
                    // A caller's document is returned as it is after its molecule was filled. A
                    // new one is made only when none was given.
                    if (doc == null) {
                        doc = new MDocument(m2);
                    }
                    d = doc;
                }

              }
            else
            {
              if (isMolMovie())
              {
                    d = recordImporter.readMolMovie(doc);
              }
              else
              {
                try
                {
                    d = recordImporter.readDoc();          	
                }
                catch(MRecordParseException ex)
                {
                  throw new MolFormatException(ex);
                }
              }
            }
        }
        // A null result marks the end of the input. The record count moves only on success.
        if (d != null) {
            updateRecordCount(true);
        } else {
            this.endReached = true;
        }
        return d;
    }

    public Molecule readMol(Molecule m) throws MolFormatException, IOException {
        Molecule mret;
        if (this.objectStream != null) {
            mret = readSerializedMolecule();
            if (mret != null) {
                updateRecordCount(true);
            }
        } else {
            savePosition();
            try
            {
              mret = this.isMultiSet() ? this.recordImporter.readMultiSet(m) : 
                this.recordImporter.readMol(m);
            }
            catch(MRecordParseException ex)
            {
              throw new MolFormatException(ex);
            }
            if (mret != null) {
                updateRecordCount(true);
            } else {
                this.endReached = true;
            }

        }
        
        return mret;
    }

    public boolean read(Molecule m) throws IOException {
        if (this.objectStream != null) {
            Molecule m2 = readSerializedMolecule();
            if (m2 != null) {
                updateRecordCount(true);
                // Serialized input is copied into the caller's molecule, because m itself cannot
                // be replaced for the caller.
                m2.clonecopy(m);
                return true;
            }
        } else {
            savePosition();

            try
            {
              if (isMultiSet()) {
                  m = this.recordImporter.readMultiSet(m);
              } else {
                  Molecule m2 = this.recordImporter.readMol(m);
                  // Only a fill of the caller's own instance counts as success. A different
                  // returned instance makes this return false.
                  if (m != null && m2 != m) {
                      m = null;
                  }
              }
            }
            catch(MRecordParseException ex)
            {
              throw new MolFormatException(ex);
            }

            if (m != null) {
                updateRecordCount(true);
                return true;
            } else {
                this.endReached = true;
            }
        }
        return false;
    }

    private Molecule readSerializedMolecule() throws IOException {
        try {
            Object ret = this.objectStream.readObject();
            // The main molecule of a serialized document is returned. Any other object, null
            // included, is an error.
            if (ret != null) {
                if (ret instanceof MDocument) {
                    return (Molecule) ((MDocument) ret).getMainMoleculeGraph();
                }
                if (ret instanceof Molecule) {
                    return (Molecule) ret;
                }
            }
            throw new IOException("Serialized object " + ret + " is not a molecule");
        } catch (EOFException ex) {
            return null;
        } catch (ClassNotFoundException ex) {
            throw new IOException("Serialized object is of unknown class");
        }
    }

    @Override
    public boolean skipRecord() throws MolFormatException, IOException {
        if (this.objectStream != null) {
            try {
                // The skipped object is read and discarded. Reaching the end throws an
                // EOFException rather than returning false.
                this.objectStream.readObject();
                updateRecordCount(false);
                return true;
            } catch (ClassNotFoundException ex) {
                this.endReached = true;
                throw JavaLangUtil.newIOException("Cannot skip serialized molecule", ex);
            }
        } else {
            try {
                savePosition();
            } catch (IOException ex) {
                this.endReached = true;
                return false;
            }

            MRecord r = null;
            try
            {
              r = recordImporter.skipRecord();
            }
            catch(MRecordParseException ex)
            {
              throw new MolFormatException(ex);
            }

            if (r != null) {
                updateRecordCount(false);
                return true;
            } else {
                this.endReached = true;
            }
        }
        return false;
    }

    /**
     * Parse and I/O errors are swallowed here. False can therefore mean either the end or a
     * failure.
     */
    public boolean skipToNext() {
        try {
            return skipRecord();
        } catch (MolFormatException ex) {
            // ignore error
        } catch (IOException ex) {
            // ignore
        }
        return false;
    }

    /**
     * Reads next record as a String.
     * @return the next record as a String, or <code>null</code> if a
     * serialized object is of unknown class.
     * @exception IOException IO Error
     */
    public String readRecordAsText() throws MRecordParseException, MolExportException, IOException {
        String s = null;
        if (this.objectStream != null) {
            try {
                Object ret = this.objectStream.readObject();
                // Text reads count as skips, so furthestRecord does not move.
                updateRecordCount(false);
                if (ret instanceof Molecule) {
                    // Serialized objects are turned into text through the mrv export.
                    s = ((Molecule) ret).exportToFormat("mrv");
                } else if (ret instanceof MDocument) {
                    s = ((MDocument) ret).exportToFormat("mrv");
                } else {
                    s = ret.toString();
                }
            } catch (ClassNotFoundException ex) {
            }
        } else {
            savePosition();
            s = this.recordImporter.readRecordAsText();
        }
        return s;
    }

    /**
     * Returns <tt>true</tt> if the record positions can be saved, so that
     * visited records can be sought back.
     * 
     * @return <code>true</code> exactly if the current document is rewindable.
     */
    @Override
    public boolean isRewindable() {
        try {
            buildRewindTables();
            return this.recordOffsets != null;
        } catch (IOException ex) {
            return false;
        }
    }

    /**
     * Sets this document to the given record. Forward moves skip records;
     * backward moves are possible only in rewindable documents and throw
     * an IOException otherwise.
     * 
     * @see #isRewindable()
     * 
     * @param recordNo index of the record this document should be set to.
     */
    @Override
    public void seekRecord(int recordNo, MProgressMonitor pm) throws EOFException, IOException {
        if (recordNo == this.recordCount) {
                return;
        }
        // seekForward must land exactly on recordNo. A shorter result means the input ended first.
        if (recordNo > this.recordCount) {
            if (seekForward(recordNo, pm, 0, null) != recordNo) {
                throw new EOFException("Cannot seek beyond end of file.");
            }
        } else if (this.objectStream != null) {
            throw new IOException("Cannot seek back in object input stream.");
        } else if (isRewindable()) {
            buildRewindTables();
            recordImporter.seek(
				this.recordOffsets[recordNo], this.recordLineNumbers[recordNo], recordNo);
            this.recordCount = recordNo;
        } else {
            throw new IOException("Cannot seek back in a stream that is not a file.");
        }
    }

    /**
     * Precondition: the rewind tables exist and recordNo has already been visited. Neither is
     * checked here.
     */
    @Override
    protected void seekVisitedRecord(int recordNo) throws IOException {
        recordImporter.seek(this.recordOffsets[recordNo], this.recordLineNumbers[recordNo], recordNo);
        this.recordCount = recordNo;
    }

    /**
     * Returns true if the end of the input has been reached.
     * 
     * @return {@code true} if the end of the input has been reached.
     */
    @Override
    public boolean isEndReached() {
        return this.endReached;
    }

    /*
     * 
     *  The number of records is estimated from the file length and
     *  the file pointer after the furthest record read, assuming
     *  well-mixed records in the file.
     * 
     */
    @Override
    public int estimateNumRecords() {
        int ret = getRecordCountMax();

        if (isEndReached()) {
            return ret;
        }

        long offset = this.maxRecordOffset;
        long len = 0;

        try {
            len = recordImporter != null ? recordImporter.length() : 0;
        } catch (IOException ex) {
            // With no known length, the estimate falls back to twice the furthest record actually
            // read.
            return 2 * furthestRecord;
        }

        // -1 means no estimate: the length is unknown, or no record end has been recorded yet.
        if (len == 0 || offset == 0 || ret == 0) {
            return -1;
        }

        // This scales the counted records by file length over the offset of the furthest record.
        // For example, a length of 10000, an offset of 2500 and 4 records give 16.
        int est = (int) Math.round((double) len / ((double) offset) * ret);
        // While the end is not reached, at least one more record is assumed. The estimate
        // therefore never equals the count already seen.
        if (est == ret) {
                est++;
        }
        return Math.max(est, ret);
    }

    /**
     * Returns the byte offset measured from the beginning of the file.
     * @return The current offset from the beginning of the file.
     * @throws IOException IO error.
     */
    public long tell() throws IOException {
        return recordImporter.getFilePointer();
    }

    /**
     * Returns the line number.
     * @return the line number.
     */
    public int getLineCount() {
        int ret;
        try {
            buildRewindTables();
            // With tables, this reports the line where the next record starts, not wherever the
            // importer has read ahead to.
            ret = recordLineNumbers != null ? recordLineNumbers[recordCount] :
                recordImporter != null ? recordImporter.getLineCount() : 0;
        } catch (IOException ex) {
            ret = 0;
        }
        return ret;
    }

    /**
     * Returns the index of the next record to be read, counting from zero.
     * 
     * @return The count of the current record to be read.
     */
    @Override
    public int getRecordCount() {
        return recordCount;
    }

    /**
     * Returns the number of the maximum reached record in this document.
     * 
     * @return the maximum number of reached record in this document.
     * @see #seekRecord
     */
    @Override
    public int getRecordCountMax() {
        return recordCountMax;
    }

    private void updateRecordCount(boolean fread) throws IOException {
        // The count rises on every read and skip, before the tables are updated.
        recordCount++; // needs to be incremented in anyway
        if (this.objectStream == null) {
            buildRewindTables();

            // Entry i holds the file pointer and line count after i records, which is where record
            // i starts. Entry 0 is the position saved before the first record, set in
            // buildRewindTables.
            int index = recordCount;
            long pos = recordImporter.getFilePointer();
            // Without tables, only the latest position is kept, and it serves as the furthest
            // offset for estimation.
            if (recordOffsets == null) {
                recordCountMax = index; // == recordCount
                maxRecordOffset = pos;
            } else {
                // does not touch table[0]
                if (index >= recordOffsets.length) {
                    // The tables grow by about half again, and only entries 0 to index-1 are
                    // copied because entry index is written just below. For example, index 1 with
                    // length 1 gives (3*2+1)/2 = 3 slots, and index 3 with length 3 gives
                    // (3*4+1)/2 = 6.
                    int n = (3 * (index + 1) + 1) / 2;
                    long[] t1 = new long[n];
                    int[] t2 = new int[n];
                    System.arraycopy(recordOffsets, 0, t1, 0, index);
                    System.arraycopy(recordLineNumbers, 0, t2, 0, index);
                    recordOffsets = t1;
                    recordLineNumbers = t2;
                }
                int ln = recordImporter.getLineCount();
                // A backward seek followed by rereading leaves recordCountMax and maxRecordOffset
                // alone. Only reaching a new furthest index moves them.
                if (index >= recordCountMax) {
                    recordCountMax = index;
                    maxRecordOffset = pos;
                }

                recordOffsets[index] = pos;
                recordLineNumbers[index] = ln;
            }
        } else if (recordCount > recordCountMax) {
            recordCountMax = recordCount;
        }
        // Only real reads move furthestRecord; skips and text reads pass false. It feeds the 2 *
        // furthestRecord fallback in estimateNumRecords.
        if (fread && recordCount > furthestRecord) {
            furthestRecord = recordCount;
        }
    }

    @Override
    public void close() throws IOException {
        // The superclass is closed first, then whichever of the two sources is active.
        super.close();
        if (this.objectStream != null) {
            this.objectStream.close();
        } else if (this.recordImporter != null) {
            this.recordImporter.close();
        }
    }

    /**
     * Returns the format of this molecule.
     * @return Molecule format.
     */
    public String getFormat() {
        return objectStream != null ? "beldetia.struc.Molecule" :
            recordImporter != null ? recordImporter.getFormat() : null;
    }


    /**
     * Imports the molecule from a byte array, determining its format automatically.
     * @param b byte array, contains the buffer
     * @return the imported molecule
     */
    public static Molecule importMol(byte[] b) throws MolFormatException {
        return importMol(b, null, null);
    }

    /**
     * Imports the molecule from a byte array, determining its format automatically.
     * @param b byte array, contains the buffer.
     * @param opt import options of the given molecule format (can be null).
     * @param charset character encoding.
     * @return the imported molecule.
     */
    public static Molecule importMol(byte[] b, String opt, String charset) throws MolFormatException {
        if (b == null) {
            return null;
        }

        MolImporter mi = null;
        try {
            mi = new MolImporter(new ByteArrayInputStream(b), opt, charset);
            return readSimplifiedMol(mi);
        } catch (MolFormatException ex) {
            throw ex;
        } catch (IOException ex) {
            throw newFormatException(ex, lineCountOf(mi));
        }
    }

    public static boolean importMol(byte[] b, Molecule m) throws MolFormatException {
        return importMol(b, null, null, m);
    }

    public static boolean importMol(byte[] b, String opt, String charset, Molecule m) throws MolFormatException {
        if (b == null) {
            return false;
        }
        MolImporter mi = null;
        try {
            mi = new MolImporter(new ByteArrayInputStream(b), opt, charset);
            return mi.read(m);
        } catch (MolFormatException ex) {
            throw ex;
        } catch (IOException ex) {
            throw newFormatException(ex, lineCountOf(mi));
        }
    }

    public static MDocument importDoc(byte[] b) throws MolFormatException {
        return importDoc(b, null, null);
    }

    public static MDocument importDoc(byte[] b, String opt, String charset) throws MolFormatException {
        if (b == null) {
            return null;
        }

        MolImporter mi = null;
        try {
            mi = new MolImporter(new ByteArrayInputStream(b), opt, charset);
            return mi.readDoc(null, null);
        } catch (MolFormatException ex) {
            throw ex;
        } catch (IOException ex) {
            throw newFormatException(ex, lineCountOf(mi));
        }
    }

    /** Returns the number of lines the importer has read, 0 if it has no record importer. */
    private static int lineCountOf(MolImporter mi) {
        // The serialized path has no record importer and reports 0.
        return (mi != null && mi.recordImporter != null) ? mi.recordImporter.getLineCount() : 0;
    }

    private static MolFormatException newFormatException(Exception ex, int line) {
        StringBuffer sb = new StringBuffer();
        // A line count of 0 means unknown, so no prefix is added.
        if (line > 0) {
            sb.append("Line " + line);
            sb.append(": ");
        }
        sb.append(ex.getMessage());
        return new MolFormatException(sb.toString(), ex);
    }

    /**
     * Imports the molecule from a String, determining its format automatically.
     * @param s String that is produced from the original molecule
     * @return the imported molecule
     */
    public static Molecule importMol(String s) throws MolFormatException {
        // getBytes uses the platform default charset. With a null charset, the bytes are decoded
        // again by the importer's default.
        return (s == null) ? null : importMol(s.getBytes(), null, null);
    }

    /**
     * Imports the molecule from a String, determining its format automatically.
     * @param s String that is produced from the original molecule.
     * @param opt import options of the given molecule format (can be null).
     * @return the imported molecule.
     */
    public static Molecule importMol(String s, String opt) throws MolFormatException {
        return importMol(s, opt, null);
    }

    public static Molecule importMol(String s, String opt, String charset) throws MolFormatException {
        return (s == null) ? null : importMol(s.getBytes(), opt, charset);
    }

    public static boolean importMol(String s, Molecule m) throws MolFormatException {
        return (s == null) ? false : importMol(s.getBytes(), null, null, m);
    }

    public static boolean importMol(String s, String opt, String charset, Molecule m) throws MolFormatException {
        // A null string returns false without reading.
        return s != null && importMol(s.getBytes(), opt, charset, m);
    }

    public MPropertyContainer getGlobalProperties()
    {
      return (this.recordImporter != null) ? this.recordImporter.getGlobalProperties() : null;
    }


}
