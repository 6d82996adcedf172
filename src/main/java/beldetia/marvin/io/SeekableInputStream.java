/*
 * Reads a file through a RandomAccessFile opened read-only and adds seek, getFilePointer and
 * length, so a reader can jump to any byte offset, including back to an earlier one.
 */
package beldetia.marvin.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * An InputStream backed by a read-only RandomAccessFile, which also allows seeking.
 */
public class SeekableInputStream
    extends InputStream {
    private RandomAccessFile randomAccess;

    public SeekableInputStream(File file)
        throws FileNotFoundException {
        randomAccess = new RandomAccessFile(file, "r");
    }

    public int read()
        throws IOException {
        return randomAccess.read();
    }

    public int read(byte[] b, int off, int len)
        throws IOException {
        return randomAccess.read(b, off, len);
    }

    public long getFilePointer()
        throws IOException {
        return randomAccess.getFilePointer();
    }

    public void seek(long pos)
        throws IOException {
        // Moves the file pointer directly, so later reads start at pos whether it lies before or
        // after the current position.
        randomAccess.seek(pos);
    }

    public long length()
        throws IOException {
        return randomAccess.length();
    }

    public int available()
        throws IOException {
        // Bytes between the file pointer and the end of the file, for example length 500 with
        // pointer 120 gives 380.
        return (int)(randomAccess.length() - randomAccess.getFilePointer());
    }

    public void close()
        throws IOException {
        randomAccess.close();
    }
}
