// Stand-in for the reader of the encoded bundled naming tables: the bundled table
// /beldetia/naming/n2s/table3.dat is not available in this build, so nothing is read.
package beldetia.marvin.io.formats.name.util;

/**
 * Reads lines of the bundled naming tables; this stand-in always refuses.
 */
public class NamingDataLoader {
    /** Always throws UnsupportedOperationException: the bundled table is not available. */
    public static String read(String line) {
        throw new UnsupportedOperationException("The bundled naming table is not available");
    }
}
