/*
 * Deprecated contract for image exporters: each method takes a format string and can throw
 * MolExportException; one reports a molecule's image size, and the others draw a molecule or
 * document onto a Graphics2D.
 */
package beldetia.marvin.io.image;

import beldetia.marvin.io.MolExportException;
import beldetia.marvin.util.MolImageSize;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;

import java.awt.Graphics2D;

@Deprecated
public interface ImageExportIface
{
    @Deprecated
    MolImageSize getImageSize(Molecule mol, String format) throws MolExportException;

    @Deprecated
    void drawMolecule(Graphics2D g2d, Molecule mol, String format) throws MolExportException;

    @Deprecated
    void drawDocument(Graphics2D g2d, MDocument doc, String format) throws MolExportException;
}
