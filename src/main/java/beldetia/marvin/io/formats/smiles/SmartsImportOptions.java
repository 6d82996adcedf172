/*
 * Smarts import options add no fields to the smiles ones. The nested builder inherits every smiles
 * setter and only narrows build() to return SmartsImportOptions.
 */
package beldetia.marvin.io.formats.smiles;

import beldetia.formats.ImportFormat;

/**
 * Options for Smarts import.
 */
@ImportFormat(name = "smarts")
public class SmartsImportOptions extends SmilesImportOptions {

	protected SmartsImportOptions(Builder<?> builder) {
		super(builder);
	}

	public SmartsImportOptions() {
		// This calls this class's static builder(), not the inherited one, so the builder matches
		// the constructor's parameter type and every option keeps its default.
		this(builder());
	}

    /**
     * Base option for Smarts format parsing.
     */
	public static abstract class Builder<T extends Builder<T>> extends SmilesImportOptions.Builder<T> {
        @Override
		public SmartsImportOptions build() {
            return new SmartsImportOptions(this);
        }
    }

    private static class SmartsBuilder extends Builder<SmartsBuilder> {
        @Override
		public SmartsBuilder self() {
            return this;
        }
    }

    /**
     * Creates the builder.
     */
    public static SmartsImportOptions.Builder<?> builder() {
        return new SmartsBuilder();
    }
}
