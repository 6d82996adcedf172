package beldetia.formats;

import beldetia.marvin.io.MolExportException;
import beldetia.marvin.io.MolExportModule;
import beldetia.struc.Molecule;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

/**
 * Class for exporting molecules in bulk, into a text or binary file
 */
public class MolExporter {

    /**
     * The data transferred is text
     */
    public static final int TEXT = 1;
    /**
     * The input constists of multiple molecules. If set, opens an output file
     * for each molecule.
     */
    public static final int MULTIPLE = 2;

    /**
     * If specified in the {@link #close} method, closes open output streams.
     * Only use this constant, if you are sure that no other data will be passed
     * to the MolExporter.
     */
    public static final int C_CLOSE_STREAM = 1;
    /**
     * If specified in the {@link #close} method, flushes open output streams.
     */
    public static final int C_FLUSH_STREAM = 2;

    private String fileName;
    private OutputStream outputStream;
    private long openedAt;
    private OutputStreamWriter writer;
    private MolExportModule exportModule;
    private ObjectOutputStream objectStream;
    private String format;
    private long writtenCount;
    private int options;

    private static String lineSeparator;
    private String formatSpec = null;
    private String settings = null;
    private String encoding = null;

    static {
        lineSeparator = System.getProperty("line.separator");
    }

    /**
     * Opens the output file and the converter. If the file already exists, it
     * is truncated.
     *
     * @param fileName The file name.
     * @param formatSpec The format name of the output file specification.
     * @param options Output options. The following values can be combined with
     *      | operator: <ul> <li>{@link #TEXT} output is a text (instead of
     *      binary)</li> <li> {@link #MULTIPLE} output consists of multiple
     *      molecules. If set, opens an output file for each molecule. The name
     *      of the output file is based on the original one by inserting a
     *      counter after the file name, before the extension.</li> <ul>
     * @param encoding The text encoding of the output file.
     *
     * @throws MolExportException
     * @throws IllegalArgumentException
     * @throws java.io.IOException If the output file cannot be opened.
     */
    public MolExporter(String fileName, String formatSpec, int options,
            String[] settings, String encoding)
            throws MolExportException, IOException, IllegalArgumentException {
        init(null, fileName, formatSpec, options, settings, encoding);
    }

    /**
     * Creates the converter with the specified format and the output stream.
     *
     * @param os the output stream
     * @param formatSpec The format of the output stream.
     * @param text If true, the data transferred is text.
     * @param encoding The text encoding of the output file.
     * @throws IllegalArgumentException
     */
    public MolExporter(OutputStream os, String formatSpec, boolean text,
            String[] settings, String encoding)
            throws MolExportException, IOException, IllegalArgumentException {

        init(os, null, formatSpec, text ? TEXT : 0, settings, encoding);
    }

    /**
     * Creates the converter with the specified format and the output stream.
     *
     * @param os the output stream
     * @param formatSpec The format name of the output file.
     * @throws IllegalArgumentException
     */
    public MolExporter(OutputStream os, String formatSpec) throws MolExportException,
            IOException, IllegalArgumentException {

        init(os, null, formatSpec, 0, null, null);
    }

    /**
     * Creates the converter with the specified format and the output stream.
     *
     * @param os the output stream
     * @param text If true, the data transferred is text.
     * @param formatSpec The format name of the output file.
     * @throws IllegalArgumentException
     */
    public MolExporter(OutputStream os, String formatSpec, boolean text,
            String[] settings) throws MolExportException,
            IOException, IllegalArgumentException {

        init(os, null, formatSpec, text ? TEXT : 0, settings, null);
    }

    /**
     * Creates the converter with the specified format and the output stream.
     *
     * @param os the output stream
     * @param formatSpec The format name of the output file.
     * @param encoding The text encoding of the output file.
     * @throws IllegalArgumentException
     */
    public MolExporter(OutputStream os, String formatSpec, String encoding)
            throws MolExportException,
            IOException, IllegalArgumentException {

        init(os, null, formatSpec, 0, null, encoding);
    }

    private void init(OutputStream outputStream, String fileName,
            String formatSpec, int options, String[] settings,
            String encoding)
            throws MolExportException, IOException, IllegalArgumentException {

        this.outputStream = outputStream;
        this.fileName = fileName;
        this.options = options;

        // The format name is the part of formatSpec before the first colon, or all of it when
        // there is no colon. A null formatSpec fails here with a NullPointerException.
        int sep = formatSpec.indexOf(':');
        format = formatSpec.substring(0, sep >= 0 ? sep : formatSpec.length());
        // Serialized Molecule objects and the "null" format need no export module; "null" writes
        // nothing at all.
        if (format.equals("beldetia.struc.Molecule")) {
            exportModule = null;
        } else if (format.equals("null")) {
            exportModule = null;
        } else {
            exportModule = MFileFormatUtil.createExportModule(formatSpec);
            if (exportModule == null) {
                throw new MolExportException("Cannot export in \"" + format + "\" format.");
            }
        }

        if (exportModule != null) {
            this.formatSpec = formatSpec;
            this.encoding = encoding;

            String enc = null;
            String sp = exportModule.setEncoding(formatSpec, encoding);

            // An encoding reported by the module overrides the one passed in.
            if ((enc = exportModule.getEncoding()) != null) {
                this.encoding = enc;
            }
            // SMILES/SMARTS formats get the extra settings appended as T options
            if (settings != null && (sp.startsWith("smiles")
                    || sp.startsWith("smarts") || sp.startsWith("cxsmiles")
                    || sp.startsWith("cxsmarts"))) {
                StringBuffer sb = new StringBuffer();
                // A colon already in the spec means options exist, so T joins them with a comma;
                // otherwise it starts the options with a colon. With sp "smiles" and settings
                // {"a","b"} the result is "smiles:T:a:b".
                sb.append(sp.indexOf(':') >= 0 ? ",T" : ":T");

                for (int i = 0; i < settings.length; ++i) {
                    sb.append(":");
                    sb.append(settings[i]);
                }

                sp += sb.toString();

            }
            this.settings = sp;
        }

        writtenCount = 0;
        openedAt = -1;
        // In MULTIPLE mode opening waits until the first write, since each molecule gets its own
        // file.
        if ((this.options & MULTIPLE) == 0) {
            openOutput();
        }
    }

    private void openOutput() throws MolExportException, IOException {

        // openedAt equals writtenCount only right after an open with nothing written since, so a
        // repeat call before the next write does not reopen. openedAt starts at -1, so the first
        // call always opens.
        if (openedAt == writtenCount) {
            return;
        }
        // Without MULTIPLE a single output serves every molecule, so once anything has been
        // written no further open happens.
        if (writtenCount != 0 && (options & MULTIPLE) == 0) {
            return;
        }

        if (fileName != null) {
            String fn = fileName;
            if ((options & MULTIPLE) != 0) {
                String ext = MFileFormatUtil.getKnownExtension(fileName);
                if (ext != null) {
                    // i is one past the dot, so substring(0, i - 1) keeps the name without the dot
                    // and substring(i - 1) keeps the dot and extension.
                    int i = fileName.length() - ext.length() + 1; // i is after the dot
                    // The counter goes before the extension. openedAt holds the count written when
                    // the previous file opened, so the first file gets 1 and later ones 2, 3 and
                    // so on; for "out.mol" with the known extension ".mol" that gives out1.mol,
                    // out2.mol.
                    fn = fileName.substring(0, i - 1) + (openedAt + 2) + fileName.substring(i - 1);
                } else {
                    // With no known extension the counter is appended to the whole name.
                    fn = fileName + (openedAt + 2);
                }
            }

            FileOutputStream fos = new FileOutputStream(fn);
            // The new stream replaces any earlier one; in MULTIPLE mode closeOutput has already
            // closed the previous writer or object stream.
            outputStream = new BufferedOutputStream(fos);
        }

        if (format.equals("beldetia.struc.Molecule")) {
            objectStream = new ObjectOutputStream(outputStream);
        } else if (format.equals("null")) {
            objectStream = null;
        } else if (exportModule != null) {
            if (encoding == null) {
                writer = new OutputStreamWriter(outputStream);
            } else {
                writer = new OutputStreamWriter(outputStream, encoding);
            }
            // The module's header chunk is written at every open, so in MULTIPLE mode each file
            // gets its own header.
            writeChunk(exportModule.open(settings));
        } else {
            writer = null;
        }
        // Recording the count here lets the next call tell that the file was just opened.
        openedAt = writtenCount;
    }

    private void closeOutput() throws IOException {
        // Per-molecule closing happens only in MULTIPLE mode; a single output stays open until
        // close(int).
        if (writtenCount == 0 || (options & MULTIPLE) == 0) {
            return;
        }

        if (exportModule != null) {
            // The trailer goes into each per-molecule file before its stream is closed.
            writeChunk(exportModule.close());
        }
        if (objectStream != null) {
            objectStream.close();
            objectStream = null;
        } else if (writer != null) {
            writer.close();
            writer = null;
        }
        outputStream = null;
    }

    public String getFormat() {
        return format;
    }

    public boolean isCleanable() {
        return exportModule != null ? exportModule.isCleanable() : true;
    }

    /**
     * Write a molecule into the output.
     *
     * @param m the molecule to be written
     *
     * @throws MolExportException
     * @throws java.io.IOException If writing fails or the output is closed.
     */
    public void write(Molecule m) throws MolExportException, IOException {

        if (exportModule != null) {
            openOutput();
            emit(exportModule.convert(m));
        } else if (objectStream != null
                || ((options & MULTIPLE) != 0 && format.equals("beldetia.struc.Molecule"))) {
            // In MULTIPLE mode the object stream of each file opens at its first write.
            openOutput();
            // A clone is serialized, and the count and per-file close follow, as emit does for
            // text.
            objectStream.writeObject(m.clone());
            ++writtenCount;
            closeOutput();
        } else if (!format.equals("null")) {
            throw new IOException("MolExporter cannot write into closed file");
        }
    }

    /**
     * Writes out the post string, and closes the output file. The method does
     * not attempt to close the output file in case of an error.
     *
     * @throws MolExportException
     * @throws java.io.IOException Propagated from the output writer.
     */
    public void close() throws MolExportException, IOException {
        close(C_CLOSE_STREAM);
    }

    /**
     * Writes out the post string, depending on the value of options either
     * flushes or closes the output file, and in the case of the latter, also
     * closes all the streams opened. The method does not attempt to close the
     * output file in case of an error.
     *
     * @param options the given options (C_CLOSE_STREAM or/and C_FLUSH_STREAM).
     * @throws MolExportException
     * @throws java.io.IOException Propagated from the output writer.
     */
    public void close(int options) throws MolExportException, IOException {
        if (exportModule != null) {
            // In MULTIPLE mode every trailer was already written by closeOutput, so it is not
            // written again here.
            if ((this.options & MULTIPLE) == 0) {
                writeChunk(exportModule.close());
            }
            // Clearing the module makes later writes fail, and a repeated close or finalize does
            // not write the trailer twice.
            exportModule = null;
        }

        if (objectStream != null) {
            if ((options & C_CLOSE_STREAM) != 0) {
                objectStream.close();
            } else if ((options & C_FLUSH_STREAM) != 0) {
                objectStream.flush();
            }
        } else if (writer != null) {
            if ((options & C_CLOSE_STREAM) != 0) {
                writer.close();
            } else if ((options & C_FLUSH_STREAM) != 0) {
                writer.flush();
            }
        } else if (outputStream != null && (options & C_CLOSE_STREAM) != 0) {
            // The "null" format has no writer, so its stream is closed directly.
            outputStream.close();
        }
        // The references are cleared only when closing, so a flush-only close still leaves the
        // streams usable through flush.
        if ((options & C_CLOSE_STREAM) != 0) {
            objectStream = null;
            writer = null;
            outputStream = null;
        }
    }

    /**
     * Flushes the open output stream.
     *
     * @throws MolExportException
     * @throws java.io.IOException Access exception.
     */
    public void flush() throws MolExportException, IOException {
        if (objectStream != null) {
            objectStream.flush();
        } else if (writer != null) {
            writer.flush();
        }
    }

    /**
     * Writes out the post string and flushes the open output stream.
     *
     * @throws MolExportException
     * @throws java.io.IOException
     */
    @Override
    protected void finalize() throws MolExportException, IOException {
        if (exportModule != null) {
            // The trailer is written here only if close has not already cleared the module.
            if ((options & MULTIPLE) == 0) {
                writeChunk(exportModule.close());
            }
            exportModule = null;
        }

        if (objectStream != null) {
            objectStream.flush();
        } else if (writer != null) {
            writer.flush();
        }
    }

    /**
     * Writes out a converted molecule.
     *
     * @param object the molecule
     * @throws java.io.IOException
     */
    private void emit(Object object) throws IOException {
        writeChunk(object);
        ++writtenCount;
        closeOutput();
    }

    /**
     * Writes out a converted chunk of text or bytes.
     *
     * @param object the chunk to be written
     * @throws java.io.IOException
     */
    private void writeChunk(Object object) throws IOException {
        // A null chunk, such as a module with no header or trailer, writes nothing.
        if (object == null) {
            return;
        }
        if (object instanceof String) {
            String chunk = (String) object;
            int from, to;
            // In TEXT mode every '\n' is rewritten as the platform line separator. With "a\nb" on
            // Windows the output is "a\r\nb".
            if ((options & TEXT) != 0) {
                from = 0;
                for (;;) {
                    to = chunk.indexOf('\n', from);
                    if (to >= 0) {
                        writer.write(chunk, from, to - from);
                        writer.write(lineSeparator, 0, lineSeparator.length());
                    } else {
                        writer.write(chunk, from, chunk.length() - from);
                        to = chunk.length();
                    }
                    // Stepping past the newline ends the loop when it was the last character, so a
                    // trailing newline writes no empty segment.
                    if (++to >= chunk.length()) {
                        break;
                    }
                    from = to;
                }
                writer.flush();
            } else {
                writer.write(chunk, 0, chunk.length());
                // Outside TEXT mode each string chunk ends with exactly one '\n', added only when
                // it is missing.
                if (!chunk.endsWith("\n")) {
                    writer.write('\n');
                }
                writer.flush();
            }
        } else if (object instanceof byte[]) {
            byte[] data = (byte[]) object;
            // Byte chunks bypass the writer and go straight to the underlying stream, which is
            // flushed at once.
            outputStream.write(data);
            outputStream.flush();
        }
    }
}
