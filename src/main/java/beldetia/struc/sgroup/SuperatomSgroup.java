package beldetia.struc.sgroup;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A superatom S-group: a named group of atoms shown as one label.
 */
public class SuperatomSgroup implements Serializable {
    private static final long serialVersionUID = 1L;

    private final List<MolAtom> atoms = new ArrayList<MolAtom>();
    private final SgroupAtom superAtom = new SgroupAtom();
    private String subscript;

    /** Creates the group and adds it to the parent's S-groups. */
    public SuperatomSgroup(Molecule parent) {
        // Field initializers have already run, so the group handed to the parent already has its
        // atom list and super atom.
        parent.addSgroup(this);
    }

    public String getSubscript() {
        return subscript;
    }

    public void setSubscript(String subscript) {
        this.subscript = subscript;
    }

    public SgroupAtom getSuperAtom() {
        return superAtom;
    }

    public int getAtomCount() {
        return atoms.size();
    }

    public void addAtom(MolAtom a) {
        // MolAtom does not override equals, so duplicates are detected by identity.
        if (!atoms.contains(a)) {
            atoms.add(a);
        }
    }

    public void removeAtom(MolAtom a) {
        // An atom that is not in the group is ignored.
        atoms.remove(a);
    }
}
