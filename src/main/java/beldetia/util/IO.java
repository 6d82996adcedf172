package beldetia.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Input helpers.
 */
public class IO {
    /** The UTF-8 character set. */
    public static final Charset UTF8 = StandardCharsets.UTF_8;

    /** Reads all lines of the reader; does not close it. */
    public static List<String> readLines(BufferedReader reader) throws IOException {
        // Line terminators are dropped. Empty input gives an empty list, never null.
        List<String> lines = new ArrayList<String>();
        // readLine returns null only at the end of the stream. That ends the loop, and the last
        // line is kept even without a trailing newline.
        for (String line; (line = reader.readLine()) != null; )
            lines.add(line);
        return lines;
    }

    /** Opens the file for reading. */
    public static InputStream fileInputStream(File file) throws FileNotFoundException {
        // The caller owns the returned stream and must close it.
        return new FileInputStream(file);
    }

    /** Reads the stream to its end; does not close it. */
    public static byte[] readBytes(InputStream input) throws IOException {
        // The whole remaining stream is held in memory. The stream is left at its end.
        return input.readAllBytes();
    }
}
