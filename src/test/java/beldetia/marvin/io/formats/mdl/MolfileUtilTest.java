/*
 * Checks three MolfileUtil lookups: S-group type names mapped to integer codes, case-sensitive
 * Beilstein generic tags, and a hydrogen isotope mass packed into atom flags and read back.
 */
package beldetia.marvin.io.formats.mdl;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class MolfileUtilTest {

    @Test
    void sgroupTypeNamesGiveTheirCodes() {
        assertEquals(0, MolfileUtil.getSgroupType("SUP"));
        assertEquals(15, MolfileUtil.getSgroupType("GRA"));
        // An unknown type name gives null rather than a default code.
        assertNull(MolfileUtil.getSgroupType("XYZ"));
    }

    @Test
    void beilsteinGenericTagsAreMatchedExactly() {
        assertTrue(MolfileUtil.isSpecBeilsteinGeneric("G*"));
        assertTrue(MolfileUtil.isSpecBeilsteinGeneric("CXH"));
        assertFalse(MolfileUtil.isSpecBeilsteinGeneric("g*"));
    }

    @Test
    void hydrogenIsotopeCodeIsReadBack() {
        int flags = MolfileUtil.codeHIsotopeMass(5, 2);
        // Packing keeps the given flags (5) and adds the 1024 bit for mass 2.
        assertEquals(5 | 1024, flags);
        assertEquals(2, MolfileUtil.decodeHIsotopeMass(flags));
    }
}
