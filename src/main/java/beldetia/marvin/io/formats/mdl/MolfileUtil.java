package beldetia.marvin.io.formats.mdl;

import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Molfile utility class.
 */
public class MolfileUtil {
    /**
     * Maps each S-group type string to its index in {@link #SGROUP_TYPENAMES}.
     */
    private static final Map SGROUP_TYPE_INDEX;

    /**
     * The known S-group type strings, indexed by type code; unused codes are null.
     */
    public static final String[] SGROUP_TYPENAMES = {
        "SUP", "MUL", "SRU", "MON", "MER", "COP", "CRO", "MOD", "MIX", "FOR",
        "DAT", "ANY", "GEN", "COM", null, "GRA"
    };

    static {
        SGROUP_TYPE_INDEX = new TreeMap();

        for (int i = 0; i < SGROUP_TYPENAMES.length; i++) {
            if (SGROUP_TYPENAMES[i] != null) {
                // The null at index 14 is skipped, because a TreeMap key cannot be null, so no
                // string ever maps to 14.
                SGROUP_TYPE_INDEX.put(SGROUP_TYPENAMES[i], new Integer(i));
            }
        }
    }

    /**
     * All the known Beilstein generic tags.
     */
    private static final Set SPEC_BEILSTEIN_GENERIC = new TreeSet();

    private static final int H_ISOTOPE_SHIFT = 9;

    static {
        String beilsteins =
            "M AH QH XH MH G G* GH GH* ACY ACH ABC ABH AYL AYH ALK ALH AEL " +
            "AEH AHC AHH AOX AOH CYC CYH CBC CBH ARY ARH CAL CAH CEL CEH " +
            "CHC CHH HAR HAH CXX CXH";

        // The tags are split on whitespace only, so "G*" and "GH*" stay whole and later matching
        // is exact and case-sensitive.
        StringTokenizer st = new StringTokenizer(beilsteins);

        while (st.hasMoreElements()) {
            String beil = st.nextToken();
            SPEC_BEILSTEIN_GENERIC.add(beil);
        }
    }

    /**
     * Converts the S-group type string into its integer equivalent,
     * or null if the type is unknown.
     * @see #SGROUP_TYPENAMES
     */
    public static Integer getSgroupType(String typeString) {
        // The type string must not be null, since a TreeMap lookup of null throws.
        return (Integer) SGROUP_TYPE_INDEX.get(typeString);
    }

    /**
     * Checks whether the given string is a known Beilstein generic tag.
     */
    public static boolean isSpecBeilsteinGeneric(String beil) {
        return SPEC_BEILSTEIN_GENERIC.contains(beil);
    }

    /**
     * Extracts the 2-bit hydrogen isotope mass code stored from bit 9 of the field.
     *
     * @param field the flags field
     * @return the hydrogen isotope mass code (0-3)
     */
    public static int decodeHIsotopeMass(int field) {
        return (field >> H_ISOTOPE_SHIFT) & 0x3;
    }

    /**
     * See {@link #decodeHIsotopeMass}.
     */
    public static int codeHIsotopeMass(int flags, int mass) {
        // Assumes mass is 0-3 and bits 9-10 of flags are clear, since the OR never clears old
        // bits. For example, mass 2 adds 2 << 9 = 1024, which decodeHIsotopeMass reads back as 2.
        return flags | (mass << H_ISOTOPE_SHIFT);
    }
}
