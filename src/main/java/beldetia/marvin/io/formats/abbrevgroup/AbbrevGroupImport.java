/*
 * Imports abbreviated group definitions, one per line: each tab-separated line holds an
 * abbreviation, a SMILES string, up to three attachment atom numbers and optional leftName=,
 * rightName= and center= options. A SmilesImport parses the SMILES into the molecule, the whole
 * molecule becomes one superatom S-group with the abbreviation as its subscript, and radicals on
 * atoms not already chosen as attachment points become attachment points. initMolImport must be
 * called before readMol, since readMol reads lines from the stream stored there.
 */
package beldetia.marvin.io.formats.abbrevgroup;

import beldetia.formats.MolFormatException;
import beldetia.formats.MolInputStream;
import beldetia.marvin.io.MolImportModule;
import beldetia.marvin.io.formats.smiles.SmilesImport;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.sgroup.SgroupAtom;
import beldetia.struc.sgroup.SuperatomSgroup;

import java.io.IOException;
import java.util.StringTokenizer;

public class AbbrevGroupImport extends MolImportModule {

    private MolInputStream input;
    private SmilesImport smilesImport = new SmilesImport();

    public void initMolImport(MolInputStream is)
        throws IOException {
        input = is;
        // The SMILES importer is initialised on the same stream before its string-based readMol is
        // used below.
        smilesImport.initMolImport(input);

    }

    public boolean readMol(Molecule mol)
        throws IOException {
        mol.clearForImport("abbrevgroup");

        String str = input.readLine();
        // A null line means end of input, so no further molecule is returned.
        if (str == null) {
            return false;
        }
        StringTokenizer token = new StringTokenizer(str, "\t");
        String smiles;
        String abbrev;
        // The abbreviation and SMILES are required; with fewer tokens, nextToken throws
        // NoSuchElementException.
        abbrev = token.nextToken();
        smiles = token.nextToken();

        //info on atoms
        String rightName = null;
        String leftName = null;
        // 0 keeps the default label center, center=AUTO stores -1, and a number is stored as
        // given.
        int center = 0;

        //SMILES
        if (!smilesImport.readMol(smiles, mol)) {
            return false;
        }

        mol.setInputFormat("abbrevgroup");
        mol.setName(abbrev);
        mol.setProperty("abbreviation", abbrev);

        // superatom sgroup with the abbreviation as subscript
        SuperatomSgroup sgr = new SuperatomSgroup(mol);
        sgr.setSubscript(abbrev);

        // left : 0x01, right : 0x02
        boolean leftAttached = false;
        boolean rightAttached = false;

        int atomNum = 1;
        while (token.hasMoreTokens() && atomNum <= 3) {
            String tokenStr = token.nextToken();
            // Up to three attachment numbers are read, with options anywhere among them. Tokens
            // after the third number are left for the format check below.
            try {
                int pos = Integer.parseInt(tokenStr);
                // Attachment numbers are 1-based atom indices into the parsed SMILES, so pos 1
                // means atom 0.
                if (pos < 1 || pos > mol.getAtomCount()) {
                    throw new MolFormatException("Invalid attachment point number " +
                                                 pos);
                }
                MolAtom atom = mol.getAtom(pos - 1);
                atom.setImplicitHcount(0);
                int attach = 0;
                // Example: tokens 2 and 5 give atom 1 attach 1 (left) and atom 4 attach 2 (right);
                // listing the same atom twice, as 2 and 2, turns it into 3 on the second pass.
                if (atom.getAttach() == 0) {
                    attach = atomNum; //same value: 1 = left, 2 = right or 3 = any
                } else {
                    attach = 3; //attached to both sides
                }
                atom.setAttach(attach);
                atomNum++;
                // Bits 0x01 and 0x02 record which sides are taken, so that radicals later only
                // fill free sides; attach 3 sets both.
                leftAttached |= (attach & 0x01) != 0;
                rightAttached |= (attach & 0x02) != 0;
            } catch (NumberFormatException ex) {
                // Non-numeric tokens other than these three options are ignored.
                if (tokenStr.startsWith("rightName=")) {
                    rightName = tokenStr.substring(tokenStr.indexOf(
                        "=") + 1);
                } else if (tokenStr.startsWith("leftName=")) {
                    leftName = tokenStr.substring(tokenStr.indexOf("=") +
                        1);
                } else if (tokenStr.startsWith("center=")) {
                    String labelCenterStr = tokenStr.substring("center=".
                        length());
                    if (labelCenterStr.equals("AUTO")) {
                        center = -1;
                    } else {
                        // A value that is neither AUTO nor a number throws NumberFormatException
                        // out of this catch block.
                        center = Integer.parseInt(labelCenterStr);
                    }
                }

            }
        }
        SgroupAtom superAtom = sgr.getSuperAtom();
        superAtom.setLeftName(leftName);
        superAtom.setRightName(rightName);
        superAtom.setLabelCenter(center);

        // The loop stops after the third attachment number, so any token left after it, option or
        // not, fails here.
        if (token.hasMoreTokens()) {
            throw new MolFormatException("Incorrect abbreviated file format " +
                "(delimiter is TAB and there can be max two attachemnt points:\n" +
                " <abbrev> <SMILES> <attach1> [attach2] [leftName=name][rightName=name]");
        }

        for (int i = 0; i < mol.getAtomCount(); i++) {
            MolAtom ma = mol.getAtom(i);

            if (ma.getAttach() == 0) {
                int rad = ma.getRadical();
                if (rad != 0) {
                    // A radical of 1 takes the left side if it is free, otherwise the right; once
                    // both sides are taken it is an error.
                    if (rad == 1) {
                        if (!leftAttached) {
                            ma.setAttach(1);
                        } else if (!rightAttached) {
                            ma.setAttach(2);
                        } else {
                            throw new MolFormatException(
                                "Cannot associate attachment point to radical.");
                        }
                    } else if ((rad == 2 || rad == 6 || rad == 10) && !leftAttached && !rightAttached) {
                        // Radical values 2, 6 or 10 become attach 3 only while both sides are
                        // still free; any other nonzero radical fails.
                        ma.setAttach(3);
                    } else {
                        throw new MolFormatException(
                            "Cannot associate attachment point to radical.");
                    }
                }
            }
            // Every attachment atom, whether set by number or from a radical, loses its radical
            // and valence property.
            if (ma.getAttach() != 0) {
                ma.setRadical(0);
                ma.setValenceProp(-1);
            }
            // Every atom is put into the superatom S-group, not just the attachment points.
            mol.setSgroupParent(ma, sgr, true);
        }
        return true;
    }

    public Molecule createMol() {
        return new Molecule();
    }
}
