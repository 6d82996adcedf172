package beldetia.struc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An atom: element, charge, isotope, aromaticity, implicit hydrogens and the attachment and
 * radical settings used by abbreviated groups.
 */
public class MolAtom implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Element symbols indexed by atomic number; 0 is the any-atom "*". */
    private static final String[] SYMBOLS = ("* H He Li Be B C N O F Ne Na Mg Al Si P S Cl Ar K Ca "
        + "Sc Ti V Cr Mn Fe Co Ni Cu Zn Ga Ge As Se Br Kr Rb Sr Y Zr Nb Mo Tc Ru Rh Pd Ag Cd In Sn Sb "
        + "Te I Xe Cs Ba La Ce Pr Nd Pm Sm Eu Gd Tb Dy Ho Er Tm Yb Lu Hf Ta W Re Os Ir Pt Au Hg Tl Pb "
        + "Bi Po At Rn Fr Ra Ac Th Pa U Np Pu Am Cm Bk Cf Es Fm Md No Lr Rf Db Sg Bh Hs Mt Ds Rg Cn Nh "
        + "Fl Mc Lv Ts Og").split(" ");

    private int atno;
    private int charge;
    private int massno;
    private boolean aromatic;
    private int implicitHcount;
    private int attach;
    private int radical;
    private int valenceProp;
    /**
     * Package-private and filled only by MoleculeGraph.add, in the order the bonds were added.
     */
    final List<MolBond> bonds = new ArrayList<MolBond>();

    public MolAtom(int atno) {
        this.atno = atno;
    }

    /**
     * Returns the atomic number of an element symbol ("C" 6, "Cl" 17), or 0 if it is unknown.
     */
    public static int numOf(String symbol) {
        // The search starts at 1, so "*" returns 0 just like an unknown symbol. Matching is
        // case-sensitive, so "cl" gives 0.
        for (int i = 1; i < SYMBOLS.length; i++) {
            if (SYMBOLS[i].equals(symbol)) {
                return i;
            }
        }
        return 0;
    }

    public int getAtno() {
        return atno;
    }

    public String getSymbol() {
        // Atomic number 0 gives "*". Numbers outside 0 to 118 throw IndexOutOfBounds.
        return SYMBOLS[atno];
    }

    public int getCharge() {
        return charge;
    }

    public void setCharge(int charge) {
        this.charge = charge;
    }

    /** Returns the isotope mass number, 0 for the natural mixture. */
    public int getMassno() {
        return massno;
    }

    public void setMassno(int massno) {
        this.massno = massno;
    }

    public boolean isAromatic() {
        return aromatic;
    }

    public void setAromatic(boolean aromatic) {
        this.aromatic = aromatic;
    }

    public int getImplicitHcount() {
        return implicitHcount;
    }

    public void setImplicitHcount(int h) {
        implicitHcount = h;
    }

    /** Returns the attachment point: 0 none, 1 left, 2 right, 3 both. */
    public int getAttach() {
        return attach;
    }

    public void setAttach(int attach) {
        this.attach = attach;
    }

    /** Returns the number of unpaired valences, 0 for none. */
    public int getRadical() {
        return radical;
    }

    public void setRadical(int radical) {
        this.radical = radical;
    }

    public void setValenceProp(int valenceProp) {
        this.valenceProp = valenceProp;
    }

    public int getBondCount() {
        return bonds.size();
    }

    public MolBond getBond(int i) {
        return bonds.get(i);
    }
}
