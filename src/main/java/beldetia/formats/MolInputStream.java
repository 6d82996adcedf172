package beldetia.formats;

import beldetia.formats.recognizer.RecognitionSubsystem;
import beldetia.marvin.io.SeekableInputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Molecule input stream: reads lines and keeps the byte position and line count. When no format
 * is given, the format is recognized from the first lines, which are then read again.
 */
public class MolInputStream extends InputStream {
    private final InputStream in;
    private final Charset charset;
    private final String format;
    /**
     * Doubles while keeping. Otherwise it holds only the latest chunk read from in.
     */
    private byte[] buf = new byte[8192];
    private int pos = 0;
    private int len = 0;
    /** Position of buf[0] in the input. */
    private long bufStart = 0;
    /** While true, the buffer keeps every byte read, so that they can be read again. */
    private boolean keeping = false;
    private int lineCount = 0;
    private String lastLine = null;

    public MolInputStream(InputStream in, String format, String charset, String fileName)
            throws IOException {
        this.in = in;
        this.charset = charset != null ? Charset.forName(charset) : StandardCharsets.UTF_8;
        // Recognition reads with keeping on, so every byte stays in buf. Afterwards pos goes back
        // to 0 and the same bytes are read again.
        if (format == null) {
            RecognitionSubsystem rs = new RecognitionSubsystem();
            keeping = true;
            String line = readLine();
            while (line != null) {
                // Reads one line ahead so the recognizer can be told which line is the last.
                String next = readLine();
                if (!rs.processLine(line, next == null)) {
                    break;
                }
                line = next;
            }
            keeping = false;
            // bufStart is still 0 here, since fill never advances it while keeping. So the caller
            // starts again at the first line, with counts cleared.
            pos = 0;
            lineCount = 0;
            lastLine = null;
            format = rs.getFormat(fileName);
        }
        this.format = format;
    }

    public String getFormat() {
        return format;
    }

    @Override
    public int read() throws IOException {
        if (pos >= len && !fill()) {
            return -1;
        }
        // Masking to 0..255 keeps bytes above 127 from being taken for -1, the end of input.
        return buf[pos++] & 0xff;
    }

    private boolean fill() throws IOException {
        // Already read bytes are dropped, and bufStart moves past them: after a first 8192-byte
        // chunk, bufStart becomes 8192.
        if (!keeping) {
            bufStart += len;
            pos = len = 0;
        } else if (len == buf.length) {
            byte[] b = new byte[2 * buf.length];
            System.arraycopy(buf, 0, b, 0, len);
            buf = b;
        }
        int n = in.read(buf, len, buf.length - len);
        if (n <= 0) {
            return false;
        }
        len += n;
        return true;
    }

    /**
     * Reads the next line, without its line terminator.
     * @return the line, or null at the end of the input
     */
    public String readLine() throws IOException {
        int c = read();
        if (c < 0) {
            return null;
        }
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        // Bytes are collected up to '\n' and decoded only afterwards, so multi-byte characters are
        // not split.
        while (c >= 0 && c != '\n') {
            line.write(c);
            c = read();
        }
        byte[] b = line.toByteArray();
        // Drops one trailing '\r', so "\n" and "\r\n" endings give the same line. A lone '\r' does
        // not end a line.
        int n = (b.length > 0 && b[b.length - 1] == '\r') ? b.length - 1 : b.length;
        ++lineCount;
        lastLine = new String(b, 0, n, charset);
        return lastLine;
    }

    /** Returns the line last read, or null. */
    public String getLastLine() {
        return lastLine;
    }

    /** Returns the number of lines read. */
    public int getLineCount() {
        return lineCount;
    }

    /** Returns the byte position of the next unread line. */
    public long getFilePointer() {
        // After readLine this points just past the '\n' of the line read.
        return bufStart + pos;
    }

    public boolean isSeekable() {
        return in instanceof SeekableInputStream;
    }

    /** Moves to the byte position pos, where the line lineCount is next. */
    public void seek(long pos, int lineCount) throws IOException {
        if (!isSeekable()) {
            throw new IOException("Cannot seek in a stream that is not a file");
        }
        ((SeekableInputStream) in).seek(pos);
        // Buffered bytes are dropped; the next read refills from the new position.
        bufStart = pos;
        this.pos = len = 0;
        this.lineCount = lineCount;
    }

    /** Returns the length of the input in bytes. */
    public long length() throws IOException {
        // Without seeking, this is the bytes already taken from in plus what in reports as
        // available, which may be less than what remains.
        return isSeekable() ? ((SeekableInputStream) in).length() : bufStart + len + in.available();
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
