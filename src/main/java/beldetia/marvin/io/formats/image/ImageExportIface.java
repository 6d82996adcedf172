package beldetia.marvin.io.formats.image;

import beldetia.marvin.io.MolExportException;
import beldetia.marvin.util.MolImageSize;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;

import java.awt.Graphics2D;

/**
 * Export interface for image output formats like PNG.
 */
public interface ImageExportIface {

    /**
     * Returns image size object representing dimensions of the exported molecule.
     * @param mol molecule to be exported
     * @param options formatting options
     * @return image size object representing dimensions of the exported molecule
     */
    MolImageSize getImageSize(Molecule mol, String options) throws MolExportException;

    /**
     * Draws a molecule to a Graphics2d context
     * @param gc context to draw on to
     * @param mol molecule to be drawn
     * @param options formatting options
     */
    void drawMolecule(Graphics2D gc, Molecule mol, String options) throws MolExportException;

    /**
     * Draws a document to a Graphics2D context
     * @param gc context to draw on to
     * @param mdoc document to be drawn
     * @param options formatting options
     */
    void drawDocument(Graphics2D gc, MDocument mdoc, String options) throws MolExportException;

}
