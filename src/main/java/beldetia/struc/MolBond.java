package beldetia.struc;

import java.io.Serializable;

/**
 * A bond between two atoms. Its type is the order 1, 2 or 3, 4 for aromatic, or 0 for any bond.
 */
public class MolBond implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * These values match the type rule in the class comment; 1 to 3 are used as plain orders.
     */
    public static final int ANY = 0;
    public static final int AROMATIC = 4;

    private final MolAtom atom1;
    private final MolAtom atom2;
    private final int type;

    public MolBond(MolAtom atom1, MolAtom atom2, int type) {
        this.atom1 = atom1;
        this.atom2 = atom2;
        this.type = type;
    }

    public MolAtom getAtom1() {
        return atom1;
    }

    public MolAtom getAtom2() {
        return atom2;
    }

    public MolAtom getOtherAtom(MolAtom a) {
        // For an atom that is in neither end, atom1 is returned.
        return a == atom1 ? atom2 : atom1;
    }

    public int getType() {
        return type;
    }
}
