/*
 * Checks the import option classes of the SMILES, SMARTS, CXSMILES, CXSMARTS and abbreviated-group
 * formats. Each builder must return an object of its own class that carries the flags it was
 * given. The format names and the per-field option annotations must also be readable by reflection
 * at run time. The three tests share no state and can run in any order.
 */
package beldetia.formats;

import beldetia.marvin.io.formats.abbrevgroup.AbbrevGroupImportOptions;
import beldetia.marvin.io.formats.smiles.CxsmartsImportOptions;
import beldetia.marvin.io.formats.smiles.CxsmilesImportOptions;
import beldetia.marvin.io.formats.smiles.SmartsImportOptions;
import beldetia.marvin.io.formats.smiles.SmilesImportOptions;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class ImportOptionsTest {

    @Test
    void smilesOptionsAreBuiltWithTheirBuilderAndCopyTheFields() {
        // A mutable list, so that the later add can show whether the built options kept their own
        // copy.
        List<String> fields = new ArrayList<String>(Arrays.asList("logP", "name"));
        SmilesImportOptions o = SmilesImportOptions.builder().daylight(true)
            .fixSmallRingCISARomBond(true).compressed(true).fields(fields).build();
        // Added after build; the equality check below passes only if the options do not see this
        // element, that is, if the builder copied the list instead of holding on to it.
        fields.add("later");
        assertTrue(o.isDaylight() && o.isFixSmallRingCISAromBond() && o.isCompressed());
        assertEquals(Arrays.asList("logP", "name"), o.getFields());
        // Without a builder the field list stays unset, so it is null rather than an empty list.
        assertNull(new SmilesImportOptions().getFields());
    }

    @Test
    void eachBuilderBuildsItsOwnType() {
        CxsmilesImportOptions cx = CxsmilesImportOptions.builder().fixStereo(true).daylight(true).build();
        assertTrue(cx.isFixStereoFlag() && cx.isDaylight());
        // These builders get no settings; comparing the exact class catches a builder that returns
        // a related options type instead of its own.
        assertEquals(SmartsImportOptions.class, SmartsImportOptions.builder().build().getClass());
        assertEquals(CxsmartsImportOptions.class, CxsmartsImportOptions.builder().build().getClass());
        assertTrue(AbbrevGroupImportOptions.builder().setSkipLeavingAtomAddition(true).build()
            .skipLeavingAtomAddition());
        // The skip flag defaults to false when no builder sets it.
        assertFalse(new AbbrevGroupImportOptions().skipLeavingAtomAddition());
    }

    @Test
    void formatNamesAndOptionsAreKeptAtRunTime() throws Exception {
        // getAnnotation returns non-null only for an annotation retained at run time, so these
        // lines also check ImportFormat's retention.
        assertEquals("smiles", SmilesImportOptions.class.getAnnotation(ImportFormat.class).name());
        assertEquals("smarts", SmartsImportOptions.class.getAnnotation(ImportFormat.class).name());
        assertEquals("cxsmiles", CxsmilesImportOptions.class.getAnnotation(ImportFormat.class).name());
        assertEquals("cxsmarts", CxsmartsImportOptions.class.getAnnotation(ImportFormat.class).name());
        assertEquals("abbrevgroup", AbbrevGroupImportOptions.class.getAnnotation(ImportFormat.class).name());
        // The option annotation sits on the declared field, so getDeclaredField is needed to reach
        // it even when the field is not public.
        ImportOption opt = AbbrevGroupImportOptions.class.getDeclaredField("skipLeavingAtomAddition")
            .getAnnotation(ImportOption.class);
        assertEquals("noLG", opt.string());
        assertEquals(1, opt.order());
    }
}
