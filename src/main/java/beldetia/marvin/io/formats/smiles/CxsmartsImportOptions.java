/*
 * Cxsmarts import options define no settings of their own. The builder inherits every cxsmiles and
 * smiles setter, and build() only changes the result type, passing the builder up the constructor
 * chain so each superclass copies its own fields.
 */
package beldetia.marvin.io.formats.smiles;

import beldetia.formats.ImportFormat;

@ImportFormat(name = "cxsmarts")
public class CxsmartsImportOptions extends CxsmilesImportOptions {

	
	/**
	 * Base option for CXSmarts format parsing.
	 */
    public static abstract class Builder<T extends CxsmartsImportOptions.Builder<T>> extends CxsmilesImportOptions.Builder<T> {

		@Override
		public CxsmartsImportOptions build() {
			return new CxsmartsImportOptions(this);
		}
    }

    
    private static class CxsmartsBuilder extends CxsmartsImportOptions.Builder<CxsmartsBuilder> {
		@Override
		public CxsmartsBuilder self() {
			return this;
		}
    }
    
   
    /**
     * Creates the builder.
     */
    public static CxsmartsImportOptions.Builder<?> builder() {
        return new CxsmartsBuilder();
    }

    public CxsmartsImportOptions() {
        // This calls this class's static builder(), whose builder type the protected constructor
        // requires.
        this(builder());
    }

    
    protected CxsmartsImportOptions(final CxsmartsImportOptions.Builder<?> builder) {
        super(builder);
    }

}
