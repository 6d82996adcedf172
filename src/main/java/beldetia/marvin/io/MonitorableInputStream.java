/*
 * Wraps another stream and counts the bytes taken through read and skip, so available() reports
 * what is left of a total given by the caller rather than asking the wrapped stream. mark and
 * reset save and restore this count together with the wrapped stream's position, so the count
 * stays in step after a rewind.
 */
package beldetia.marvin.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Monitorable InputStream.
 * Counts the bytes read from the wrapped stream, so that <tt>available()</tt>
 * returns the remaining part of the given total length.
 */
public class MonitorableInputStream
    extends InputStream {

    private InputStream source;
    private int totalLength;
    private int bytesRead;
    private int markedBytesRead;

    public MonitorableInputStream(InputStream source, int totalLength) {
        this.source = source;
        this.totalLength = totalLength;
        bytesRead = 0;
    }

    @Override
    public int read()
        throws IOException {
        int ret = source.read();
        // -1 marks end of stream and is not counted.
        if (ret != -1) {
            bytesRead++;
        }
        return ret;
    }

    @Override
    public int read(byte[] b)
        throws IOException {
        return read(b, 0, b.length);
    }

    @Override
    public int read(byte[] b, int off, int len)
        throws IOException {
        int ret = source.read(b, off, len);
        // Only positive results add to the count, so -1 at end of stream and a zero-length read
        // leave it unchanged.
        if (ret > 0) {
            bytesRead += ret;
        }
        return ret;
    }

    @Override
    public long skip(long n)
        throws IOException {
        long skipped = source.skip(n);
        bytesRead += skipped;
        return skipped;
    }

    @Override
    public int available()
        throws IOException {
        // Example: a totalLength of 1000 after 300 bytes read gives 700, whatever the wrapped
        // stream itself would report.
        return totalLength - bytesRead;
    }

    @Override
    public void close()
        throws IOException {
        source.close();
    }

    @Override
    public void mark(int readLimit) {
        source.mark(readLimit);
        markedBytesRead = bytesRead;
    }

    @Override
    public void reset()
        throws IOException {
        source.reset();
        bytesRead = markedBytesRead;
    }

    @Override
    public boolean markSupported() {
        return source.markSupported();
    }
}
