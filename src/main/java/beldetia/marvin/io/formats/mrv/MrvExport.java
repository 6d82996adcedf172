/*
 * Builds MRV text as strings: open resets the molecule counter and returns the XML header, convert
 * returns one MDocument element a molecule, and close returns the closing tag, so calls must run
 * open, then convert for each molecule, then close.
 */
package beldetia.marvin.io.formats.mrv;

import beldetia.marvin.io.MolExportModule;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

/**
 * Writes molecules as MRV documents: the atoms with charge and isotope, and the bonds. Hydrogens
 * stay implicit.
 */
public class MrvExport extends MolExportModule {
    /**
     * Numbers the molecules m1, m2 and on; open restarts it.
     */
    private int count;

    @Override
    public boolean isCleanable() {
        return true;
    }

    public Object open(String spec) {
        count = 0;
        return "<?xml version=\"1.0\"?>\n<cml>\n";
    }

    public Object convert(Molecule m) {
        StringBuilder sb = new StringBuilder("<MDocument><MChemicalStruct><molecule molID=\"m");
        // Pre-incremented, so the first molecule after open is m1.
        sb.append(++count).append("\"><atomArray>");
        for (int i = 0; i < m.getAtomCount(); i++) {
            MolAtom a = m.getAtom(i);
            sb.append("<atom id=\"a").append(i + 1).append("\" elementType=\"").append(a.getSymbol());
            // Charge and isotope attributes are left out when zero.
            if (a.getCharge() != 0) {
                sb.append("\" formalCharge=\"").append(a.getCharge());
            }
            if (a.getMassno() != 0) {
                sb.append("\" isotope=\"").append(a.getMassno());
            }
            sb.append("\"/>");
        }
        sb.append("</atomArray><bondArray>");
        for (int i = 0; i < m.getBondCount(); i++) {
            MolBond b = m.getBond(i);
            int t = b.getType();
            // Atom ids are index plus one: a bond from atom 0 to atom 2 gives "a1 a3"; aromatic
            // bonds are "A", types 1 to 3 keep their number, and any other type is written as 1.
            sb.append("<bond atomRefs2=\"a").append(m.indexOf(b.getAtom1()) + 1)
                .append(" a").append(m.indexOf(b.getAtom2()) + 1).append("\" order=\"")
                .append(t == MolBond.AROMATIC ? "A" : t >= 1 && t <= 3 ? t : 1).append("\"/>");
        }
        return sb.append("</bondArray></molecule></MChemicalStruct></MDocument>\n").toString();
    }

    public Object close() {
        return "</cml>\n";
    }
}
