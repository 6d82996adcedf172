/*
 * Adds the fixStereoFlag setting to the smiles import options for the cxsmiles format. A builder
 * from builder() collects the flag through fixStereo along with the inherited smiles settings.
 * build() passes it to the protected constructor, which lets SmilesImportOptions copy its settings
 * before copying the flag, so the built object does not change after construction.
 */
package beldetia.marvin.io.formats.smiles;

import beldetia.formats.ImportFormat;
import beldetia.formats.ImportOption;

@ImportFormat(name = "cxsmiles")
public class CxsmilesImportOptions extends SmilesImportOptions {

	@ImportOption(name = "fixStereoFlag", description = "Fix chiral flag from cxsmiles input.", string = "s", order = 1)
	private final boolean fixStereoFlag;

	public static abstract class Builder<T extends Builder<T>> extends SmilesImportOptions.Builder<T> {

		/**
		 * When fixStereo is never called this stays false, which is also what the no-arg
		 * constructor gets.
		 */
		private boolean fixStereoFlag;

		public T fixStereo(boolean fixStereoFlag) {
			this.fixStereoFlag = fixStereoFlag;
			return self();
		}

		@Override
		public CxsmilesImportOptions build() {
			return new CxsmilesImportOptions(this);
		}
	}

	private static class CxsmilesBuilder extends Builder<CxsmilesBuilder> {
		@Override
		public CxsmilesBuilder self() {
			return this;
		}
	}

	public static CxsmilesImportOptions.Builder<?> builder() {
		return new CxsmilesBuilder();
	}

	public CxsmilesImportOptions() {
		this(builder());
	}

	protected CxsmilesImportOptions(Builder<?> builder) {
		super(builder);
		fixStereoFlag = builder.fixStereoFlag;
	}
	
	
    /**
     * Passes the setting of fixStereoFlag.
     *
     * @see Builder#fixStereo(boolean)
     */
    public boolean isFixStereoFlag() {
        return fixStereoFlag;
    }
    
}
