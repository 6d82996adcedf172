package beldetia.marvin.io.formats.smiles;

import beldetia.formats.MolFormatException;
import beldetia.formats.MolInputStream;
import beldetia.marvin.io.MolImportModule;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.BitSet;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads SMILES, one molecule a line with an optional name after a space or tab. In query mode
 * (SMARTS) atoms get no implicit hydrogens. Stereo marks and atom classes are read and dropped.
 */
public class SmilesImport extends MolImportModule {
    /** Symbols that may stand without brackets. */
    private static final String ORGANIC = " B C N O P S F Cl Br I b c n o p s se as * ";
    /** Element symbols that may be written in lower case, as aromatic atoms. */
    private static final String AROMATIC = " b c n o p s se as ";
    /** Normal valences by atomic number, lowest first; null where there is no table. */
    private static final int[][] VALENCES = new int[54][];

    static {
        VALENCES[5] = new int[] {3};
        VALENCES[6] = new int[] {4};
        VALENCES[7] = VALENCES[15] = VALENCES[33] = new int[] {3, 5};
        VALENCES[8] = new int[] {2};
        VALENCES[16] = VALENCES[34] = new int[] {2, 4, 6};
        VALENCES[9] = VALENCES[17] = VALENCES[35] = VALENCES[53] = new int[] {1};
    }

    private MolInputStream input;
    private String s;
    private int p;

    public void initMolImport(MolInputStream in) {
        input = in;
    }

    /** Reads the next line: the SMILES, then the name after a space or tab. */
    public boolean readMol(Molecule m) throws IOException {
        String line = input.readLine();
        if (line == null) {
            return false;
        }
        int i = 0;
        while (i < line.length() && line.charAt(i) != ' ' && line.charAt(i) != '\t') {
            i++;
        }
        readMol(line.substring(0, i), m);
        // A line with no space or tab gives an empty name, so the molecule keeps the null name
        // that clearForImport set.
        String name = i < line.length() ? line.substring(i + 1).trim() : "";
        if (!name.isEmpty()) {
            m.setName(name);
        }
        return true;
    }

    public Molecule createMol() {
        return new Molecule();
    }

    /** Returns true if the symbol may be written without brackets. */
    static boolean isOrganic(String sym) {
        // The padding spaces force a whole-symbol match, so "l" or "r" alone never counts as
        // organic.
        return ORGANIC.contains(" " + sym + " ");
    }

    /** Returns the bond order sum of the atom; an aromatic or any bond counts 1. */
    static int bondSum(MolAtom a) {
        int sum = 0;
        for (int i = 0; i < a.getBondCount(); i++) {
            int t = a.getBond(i).getType();
            // Aromatic (4) and any (0) bonds count as order 1.
            sum += t >= 1 && t <= 3 ? t : 1;
        }
        return sum;
    }

    /**
     * Returns the valences left free on an atom with the given bond order sum (hydrogens
     * included), or -1 without a valence table. A charged atom takes the valences of the element
     * with as many electrons (N+ those of C). The lowest normal valence not below the sum is
     * used; an aromatic atom with room left keeps one of it for its ring.
     */
    static int freeValence(int atno, int charge, boolean aromatic, int sum) {
        // The charge shifts the element, e.g. N+ is 7 - 1 = 6 and gets carbon's {4}, and O- is 9
        // and gets fluorine's {1}.
        int el = atno - charge;
        if (atno == 0 || el <= 0 || el >= VALENCES.length || VALENCES[el] == null) {
            return -1;
        }
        for (int v : VALENCES[el]) {
            if (v >= sum) {
                // An aromatic c with two ring bonds has sum 2, so v = 4 and 4 - 2 - 1 = 1
                // hydrogen. An aromatic n with two ring bonds gives 3 - 2 - 1 = 0.
                return v - sum - (aromatic && v > sum ? 1 : 0);
            }
        }
        // The sum exceeds every normal valence, so nothing is left free.
        return 0;
    }

    /** Returns the implicit hydrogen count that an atom written without brackets gets. */
    static int implicitHcount(MolAtom a) {
        // Atoms written without brackets carry no charge. The -1 for atoms with no valence table
        // is clamped to 0 hydrogens.
        return Math.max(freeValence(a.getAtno(), 0, a.isAromatic(), bondSum(a)), 0);
    }

    /**
     * Reads a SMILES string into the molecule.
     * @return true when read, false for null
     * @throws MolFormatException on a syntax error, with its position (from 1)
     */
    public boolean readMol(String smiles, Molecule m) throws MolFormatException {
        if (smiles == null) {
            return false;
        }
        // The molecule is emptied before parsing. On a syntax error it keeps the atoms and bonds
        // read up to that point.
        m.clearForImport(queryMode ? "smarts" : "smiles");
        s = smiles;
        p = 0;
        // Holds the indexes of bracket atoms. Their hydrogen count was written explicitly, so it
        // is not recomputed at the end.
        BitSet bracket = new BitSet();
        // Each entry holds the atom before '(' (to return to at ')') and the position of '(' (for
        // the unclosed-branch error).
        Deque<int[]> branches = new ArrayDeque<int[]>();
        // Maps a ring number to {atom index, bond type or -1, position}. Removing an entry on
        // closure lets the number be reused.
        Map<Integer, int[]> rings = new HashMap<Integer, int[]>();
        int prev = -1;
        int bond = -1;
        while (p < s.length()) {
            char c = s.charAt(p);
            int at = p;
            if (c == '(' || c == ')' || c == '.') {
                // A pending bond symbol before '(', ')' or '.' is an error. '(' needs a preceding
                // atom and ')' needs an open branch.
                if (bond >= 0 || (c == '(' ? prev < 0 : c == ')' && branches.isEmpty())) {
                    throw error("Unexpected '" + c + "'", at);
                }
                if (c == '(') {
                    branches.push(new int[] {prev, at});
                } else {
                    // '.' sets prev to -1, so the next atom starts a new component without a bond.
                    prev = c == ')' ? branches.pop()[0] : -1;
                }
                p++;
            } else if ("-=#:/\\~".indexOf(c) >= 0) {
                if (bond >= 0 || prev < 0) {
                    throw error("Unexpected bond '" + c + "'", at);
                }
                bond = c == '=' ? 2 : c == '#' ? 3 : c == ':' ? MolBond.AROMATIC
                    : c == '~' ? MolBond.ANY : 1;
                p++;
            } else if (Character.isDigit(c) || c == '%') {
                // A single digit gives ring numbers 0 to 9. "%nn" needs exactly two digits, and
                // "%05" parses to 5, the same key as "5".
                int n = c - '0';
                p++;
                if (c == '%') {
                    if (p + 2 > s.length() || !Character.isDigit(s.charAt(p))
                            || !Character.isDigit(s.charAt(p + 1))) {
                        throw error("Bad ring bond number", at);
                    }
                    n = Integer.parseInt(s.substring(p, p + 2));
                    p += 2;
                }
                if (prev < 0) {
                    throw error("Ring bond without atom", at);
                }
                int[] r = rings.remove(n);
                if (r == null) {
                    rings.put(n, new int[] {prev, bond, at});
                } else if (r[0] == prev) {
                    throw error("Ring bond to the same atom", at);
                } else {
                    // A bond symbol at the closing digit wins over one at the opening digit. With
                    // neither, connect picks the default type.
                    connect(m, m.getAtom(r[0]), m.getAtom(prev), bond >= 0 ? bond : r[1]);
                }
                bond = -1;
            } else {
                if (c == '[') {
                    // Set before m.add, so the index equals the new atom's index.
                    bracket.set(m.getAtomCount());
                }
                MolAtom a = c == '[' ? readBracket() : readOrganic();
                m.add(a);
                if (prev >= 0) {
                    connect(m, m.getAtom(prev), a, bond);
                }
                prev = m.getAtomCount() - 1;
                bond = -1;
            }
        }
        if (bond >= 0) {
            throw error("Bond without atom", s.length());
        }
        if (!branches.isEmpty()) {
            throw error("Unclosed branch", branches.peek()[1]);
        }
        int[] open = null;
        for (int[] r : rings.values()) {
            // Reports the unclosed ring that was opened earliest.
            open = open == null || r[2] < open[2] ? r : open;
        }
        if (open != null) {
            throw error("Unclosed ring bond", open[2]);
        }
        for (int i = 0; i < m.getAtomCount(); i++) {
            MolAtom a = m.getAtom(i);
            if (!bracket.get(i)) {
                a.setImplicitHcount(queryMode ? 0 : implicitHcount(a));
            } else if (!queryMode) {
                // Bracket atoms keep their written H count. Valence left over after bonds and
                // hydrogens becomes a radical, e.g. [CH3] has sum 3 and free 4 - 3 = 1.
                int free = freeValence(a.getAtno(), a.getCharge(), a.isAromatic(),
                    bondSum(a) + a.getImplicitHcount());
                a.setRadical(Math.max(free, 0));
            }
        }
        return true;
    }

    /** Adds a bond; without a bond symbol (-1) it is aromatic between aromatic atoms. */
    private static void connect(Molecule m, MolAtom a, MolAtom b, int type) {
        if (type < 0) {
            type = a.isAromatic() && b.isAromatic() ? MolBond.AROMATIC : 1;
        }
        m.add(new MolBond(a, b, type));
    }

    private MolAtom readOrganic() throws MolFormatException {
        // Two-letter symbols are tried first, so "Cl" is not read as C followed by l.
        for (int len = 2; len >= 1; len--) {
            if (p + len <= s.length() && isOrganic(s.substring(p, p + len))) {
                p += len;
                return atom(s.substring(p - len, p));
            }
        }
        throw error("Unexpected '" + s.charAt(p) + "'", p);
    }

    /** Reads [isotope symbol @ H count charge :class]. */
    private MolAtom readBracket() throws MolFormatException {
        p++;
        int mass = number();
        MolAtom a = null;
        if (peek('#')) {
            p++;
            int n = number();
            // Only atomic numbers 1 to 118 are accepted. Anything else falls through to "Unknown
            // element".
            a = n > 0 && n <= 118 ? new MolAtom(n) : null;
        } else {
            for (int len = 2; len >= 1 && a == null; len--) {
                if (p + len <= s.length()) {
                    a = atom(s.substring(p, p + len));
                    p += a != null ? len : 0;
                }
            }
        }
        if (a == null) {
            throw error("Unknown element", p);
        }
        // A missing isotope is read as -1 and stored as 0, the natural mixture.
        a.setMassno(Math.max(mass, 0));
        // Chirality marks are skipped and not stored.
        while (peek('@')) {
            p++;
        }
        if (peek('H')) {
            p++;
            int n = number();
            // A bare "H" means one hydrogen.
            a.setImplicitHcount(n < 0 ? 1 : n);
        }
        if (peek('+') || peek('-')) {
            char sign = s.charAt(p++);
            int n = number();
            if (n < 0) {
                // Without digits the sign is counted by repeats: "+" is 1 and "++" is 2. "+2"
                // reads the digits instead.
                for (n = 1; peek(sign); n++) {
                    p++;
                }
            }
            a.setCharge(sign == '+' ? n : -n);
        }
        if (peek(':')) {
            p++;
            // The atom class is read and dropped.
            number();
        }
        if (!peek(']')) {
            throw error("Bad bracket atom", p);
        }
        p++;
        return a;
    }

    /** Returns a new atom for "*", an element symbol or an aromatic one, or null. */
    private static MolAtom atom(String sym) {
        if (sym.equals("*")) {
            return new MolAtom(0);
        }
        boolean arom = Character.isLowerCase(sym.charAt(0));
        int n = MolAtom.numOf(Character.toUpperCase(sym.charAt(0)) + sym.substring(1));
        // Unknown symbols give 0 here, and "*" is handled above. A lower-case symbol is accepted
        // only if it is in AROMATIC, e.g. "se" is 34 and aromatic.
        if (n == 0 || (arom && !AROMATIC.contains(" " + sym + " "))) {
            return null;
        }
        MolAtom a = new MolAtom(n);
        a.setAromatic(arom);
        return a;
    }

    /** Reads digits; -1 if there are none. */
    private int number() throws MolFormatException {
        int start = p;
        while (p < s.length() && Character.isDigit(s.charAt(p))) {
            p++;
        }
        // The six-digit limit keeps parseInt from overflowing int.
        if (p - start > 6) {
            throw error("Number too long", start);
        }
        return p > start ? Integer.parseInt(s.substring(start, p)) : -1;
    }

    private boolean peek(char c) {
        return p < s.length() && s.charAt(p) == c;
    }

    private MolFormatException error(String msg, int at) {
        // Positions are reported counting from 1.
        return new MolFormatException(msg + " at position " + (at + 1) + " in SMILES \"" + s + "\"");
    }
}
