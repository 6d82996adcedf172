package beldetia.marvin.io.formats.smiles;

import beldetia.marvin.io.MolExportException;
import beldetia.marvin.io.MolExportModule;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Writes molecules as SMILES, one a line. The option T:field1:field2 appends the values of those
 * molecule properties, tab-separated.
 */
public class SmilesExport extends MolExportModule {
    private String[] fields = new String[0];
    /** Tree bonds to the atoms written after each atom. */
    private Map<MolAtom, List<MolBond>> children;
    /** Ring closure bonds of each atom. */
    private Map<MolAtom, List<MolBond>> rings;
    /** Ring bond numbers of the rings opened and not yet closed. */
    private Map<MolBond, Integer> ringNums;
    private boolean[] usedNums;

    public Object open(String spec) {
        fields = new String[0];
        int i = spec == null ? -1 : spec.indexOf(':');
        if (i >= 0) {
            // "smiles:T:id:name" gives fields {"id", "name"}. A later T: option replaces an
            // earlier one.
            for (String opt : spec.substring(i + 1).split(",")) {
                if (opt.startsWith("T:")) {
                    fields = opt.substring(2).split(":");
                }
            }
        }
        return null;
    }

    public Object convert(Molecule m) throws MolExportException {
        // New maps on each call, so nothing carries over from the previous molecule.
        children = new HashMap<MolAtom, List<MolBond>>();
        rings = new HashMap<MolAtom, List<MolBond>>();
        ringNums = new HashMap<MolBond, Integer>();
        // Ring numbers run from 1 to 99; index 0 is never used.
        usedNums = new boolean[100];
        Set<MolBond> done = new HashSet<MolBond>();
        List<MolAtom> roots = new ArrayList<MolAtom>();
        for (int i = 0; i < m.getAtomCount(); i++) {
            MolAtom a = m.getAtom(i);
            // An atom not yet visited starts a new fragment, and fragments are joined by '.'.
            if (!children.containsKey(a)) {
                roots.add(a);
                visit(a, done);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (MolAtom a : roots) {
            sb.append(sb.length() > 0 ? "." : "");
            write(a, sb);
        }
        // Each field adds a tab even when the property is missing, so the columns stay aligned.
        for (String f : fields) {
            Object v = m.getProperty(f);
            sb.append('\t').append(v != null ? v : "");
        }
        return sb.append('\n').toString();
    }

    public Object close() {
        return null;
    }

    /** Finds the tree bonds and the ring closure bonds by a depth-first search. */
    private void visit(MolAtom a, Set<MolBond> done) {
        // The atom is registered before its bonds are followed, so a bond back to it becomes a
        // ring closure.
        children.put(a, new ArrayList<MolBond>());
        rings.put(a, new ArrayList<MolBond>());
        for (int i = 0; i < a.getBondCount(); i++) {
            MolBond b = a.getBond(i);
            MolAtom o = b.getOtherAtom(a);
            // Each bond is handled once, from whichever atom reaches it first.
            if (done.add(b)) {
                // A bond to an atom already visited closes a ring and is listed on both atoms.
                if (children.containsKey(o)) {
                    rings.get(a).add(b);
                    rings.get(o).add(b);
                } else {
                    children.get(a).add(b);
                    visit(o, done);
                }
            }
        }
    }

    /** Writes the atom, its ring bond numbers and the atoms after it, all but the last as branches. */
    private void write(MolAtom a, StringBuilder sb) throws MolExportException {
        sb.append(atom(a));
        for (MolBond b : rings.get(a)) {
            // The end written first opens the ring and takes a number. The second end finds that
            // number and removes it.
            Integer n = ringNums.remove(b);
            if (n == null) {
                n = 1;
                // Takes the lowest free number, so numbers are reused once their rings close.
                while (n < 100 && usedNums[n]) {
                    n++;
                }
                if (n == 100) {
                    throw new MolExportException("Too many open rings for SMILES");
                }
                ringNums.put(b, n);
            }
            // True just after the ring was opened, false just after it was closed, which frees the
            // number.
            usedNums[n] = ringNums.containsKey(b);
            // Numbers above 9 need '%': 12 is written "%12".
            sb.append(bond(b)).append(n < 10 ? "" : "%").append(n);
        }
        List<MolBond> ch = children.get(a);
        for (int i = 0; i < ch.size(); i++) {
            // All children but the last go in parentheses; the last continues the chain.
            boolean branch = i < ch.size() - 1;
            sb.append(branch ? "(" : "").append(bond(ch.get(i)));
            write(ch.get(i).getOtherAtom(a), sb);
            sb.append(branch ? ")" : "");
        }
    }

    /** Returns the bond symbol; none for single bonds and for aromatic ones between aromatic atoms. */
    private static String bond(MolBond b) {
        // Between two aromatic atoms, a single bond needs "-" and an aromatic bond needs no
        // symbol.
        boolean arom = b.getAtom1().isAromatic() && b.getAtom2().isAromatic();
        switch (b.getType()) {
        case 1:
            return arom ? "-" : "";
        case 2:
            return "=";
        case 3:
            return "#";
        case MolBond.AROMATIC:
            return arom ? "" : ":";
        default:
            return "~";
        }
    }

    /** Returns the atom bare where the reader gives it the same hydrogens, else in brackets. */
    private static String atom(MolAtom a) {
        // Atomic number 0 is written "*", and aromatic atoms get lower-case symbols.
        String sym = a.getAtno() == 0 ? "*"
            : a.isAromatic() ? a.getSymbol().toLowerCase() : a.getSymbol();
        int h = a.getImplicitHcount();
        int q = a.getCharge();
        // Bare only for organic-subset symbols with no charge, isotope or radical, and with the
        // hydrogen count the reader would infer.
        if (SmilesImport.isOrganic(sym) && q == 0 && a.getMassno() == 0 && a.getRadical() == 0
                && h == SmilesImport.implicitHcount(a)) {
            return sym;
        }
        // Mass 13, C, one H and charge -1 give "[13CH-]". A charge of +2 is written "+2".
        return "[" + (a.getMassno() > 0 ? a.getMassno() : "") + sym
            + (h > 0 ? "H" : "") + (h > 1 ? h : "")
            + (q > 0 ? "+" : q < 0 ? "-" : "") + (Math.abs(q) > 1 ? Math.abs(q) : "") + "]";
    }
}
