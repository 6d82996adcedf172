package beldetia.marvin.io.formats.smiles;

import beldetia.formats.GeneralImportOptions;
import beldetia.formats.ImportFormat;
import beldetia.formats.ImportOption;

import java.util.ArrayList;
import java.util.List;

/**
 * Options for Smiles import.
 */
@ImportFormat(name = "smiles")
public class SmilesImportOptions extends GeneralImportOptions {

    /**
     *  Import with Daylight compatiblity.
     * @see Builder#daylight(boolean)
     */
    @ImportOption(name = "dayLight", description = "Import with Daylight compatiblity for query H.", string = "d", order = 1)
    private final boolean daylight;

    /**
     * Ignore fixing of double bond stereo information in small rings, also ignore fixing of aromatic bonds to aliphatic if necessary.
     *
     * @see Builder#fixSmallRingCISARomBond(boolean)
     */
    @ImportOption(name = "fixSmallRingCISAromBond", description = "Ignore fixing of double bond stereo information in small rings, also ignore fixing of aromatic bonds to aliphatic if necessary.", string = "c", order = 2)
    private final boolean fixSmallRingCISAromBond;

    /**
     * Import compressed smiles.
     *
     * @see Builder#compressed(boolean)
     */
    @ImportOption(name = "compressed", description = "Import compressed smiles.", string = "Z", order = 3)
    private final boolean compressed;

    /**
     * Import data fields from a multi-column file.
     *
     * @see Builder#fields(List)
     */
    @ImportOption(name = "fields", description = "Import data fields from a multi-column file.", string = "{f%s,},", order = 4)
    private final List<String> fields;

    /**
     * Base option for Smiles format parsing.
     */
	public static abstract class Builder<T extends Builder<T>> extends GeneralImportOptions.Builder<T> {

        /**
         * All flags default to false and fields to null when their setters are never called.
         */
        private boolean daylight;
        private boolean fixSmallRingCISAromBond;
        private boolean compressed;
        private List<String> fields;

        /**
         * Import with Daylight compatiblity.
         *
         * @param daylight
         * @return this builder
         */
        public T daylight(boolean daylight) {
            this.daylight = daylight;
            return self();
        }

        /**
         * Ignore fixing of double bond stereo information in small rings, also ignore fixing of aromatic bonds to aliphatic if necessary.
         *
         * @param fixSmallRingCISAromBond
         * @return this builder
         */
        public T fixSmallRingCISARomBond(boolean fixSmallRingCISAromBond) {
            this.fixSmallRingCISAromBond = fixSmallRingCISAromBond;
            return self();
        }

        /**
         * Import compressed SMILES.
         */
        public T compressed(boolean compressed) {
            this.compressed = compressed;
            return self();
        }

        /**
         * Import data fields from a multi-column file.
         *
         * @param fields
         * @return this builder
         */
        public T fields(List<String> fields) {
            // Copies the list so later changes to the caller's list do not reach the builder; a
            // null argument throws here.
            this.fields = new ArrayList<String>(fields);
            return self();
        }

        @Override
		public SmilesImportOptions build() {
            return new SmilesImportOptions(this);
        }
    }

    /**
     * Private concrete builder that closes the recursive generic so chained setters keep the
     * concrete type.
     */
    private static class SmilesBuilder extends Builder<SmilesBuilder> {
        @Override
		public SmilesBuilder self() {
            return this;
        }
    }

    /**
     * Creates the builder.
     */
    public static SmilesImportOptions.Builder<?> builder() {
        return new SmilesBuilder();
    }

    protected SmilesImportOptions(SmilesImportOptions.Builder<?> builder) {
		super(builder);
		daylight = builder.daylight;
		fixSmallRingCISAromBond = builder.fixSmallRingCISAromBond;
		compressed = builder.compressed;

		// Copies again so several options built from one builder do not share a list; null stays
		// null when fields was never set.
		fields = builder.fields == null ? null : new ArrayList<String>(builder.fields);
	}

	public SmilesImportOptions() {
		this(builder());
	}

	/**
	 * Passes the setting of daylight.
	 *
	 * @see Builder#daylight(boolean)
	 */
	public boolean isDaylight() {
	    return daylight;
	}

	/**
	 * Passes the setting of fixSmallRingCISAromBond.
	 *
	 * @see Builder#fixSmallRingCISARomBond(boolean)
	 */
	public boolean isFixSmallRingCISAromBond() {
	    return fixSmallRingCISAromBond;
	}

	/**
	 * Passes the setting of compressed.
	 *
	 * @see Builder#compressed(boolean)
	 */
	public boolean isCompressed() {
	    return compressed;
	}

	/**
	 * Passes the setting of fields.
	 *
	 * @see Builder#fields(List)
	 */
	public List<String> getFields() {
	    return fields;
	}
}
