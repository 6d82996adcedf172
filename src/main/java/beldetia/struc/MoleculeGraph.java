package beldetia.struc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The atoms and bonds of a structure.
 */
public class MoleculeGraph implements Serializable {
    private static final long serialVersionUID = 1L;

    protected List<MolAtom> atoms = new ArrayList<MolAtom>();
    protected List<MolBond> bonds = new ArrayList<MolBond>();

    public int getAtomCount() {
        return atoms.size();
    }

    public MolAtom getAtom(int i) {
        return atoms.get(i);
    }

    public int indexOf(MolAtom a) {
        return atoms.indexOf(a);
    }

    public int getBondCount() {
        return bonds.size();
    }

    public MolBond getBond(int i) {
        return bonds.get(i);
    }

    public void add(MolAtom a) {
        atoms.add(a);
    }

    /** Adds the bond, and to the bond lists of both its atoms. */
    public void add(MolBond b) {
        // Both atoms' bond lists are updated so bond counts and bondSum see the bond. The atoms
        // are not checked to belong to this graph.
        bonds.add(b);
        b.getAtom1().bonds.add(b);
        b.getAtom2().bonds.add(b);
    }

    /** Moves the atoms and bonds of g into this graph. */
    public void fuse(MoleculeGraph g) {
        // g keeps its lists, so afterwards both graphs hold the same atom and bond objects.
        atoms.addAll(g.atoms);
        bonds.addAll(g.bonds);
    }
}
