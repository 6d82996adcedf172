import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

/**
 * Reads the molecules of a file and writes them to standard output in the given format.
 * Usage: java -cp target/classes examples/Convert.java mols.smi mrv
 */
public class Convert {
    public static void main(String[] args) throws Exception {
        // args[0] is the input file name and args[1] the output format, as in the usage line
        // above.
        MolImporter importer = new MolImporter(args[0]);
        MolExporter exporter = new MolExporter(System.out, args[1]);
        Molecule m;
        while ((m = importer.read()) != null) {
            exporter.write(m);
        }
        exporter.close(MolExporter.C_FLUSH_STREAM);
        importer.close();
    }
}
