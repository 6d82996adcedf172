/*
 * Holds the settings for importing the abbrevgroup format, adding one flag,
 * skipLeavingAtomAddition, to the general import options. Callers get a builder from builder(),
 * set the flag through the chained setter and call build(), which hands the builder to the
 * protected constructor. That constructor lets the superclass copy the general settings and then
 * copies the flag, which cannot change afterwards.
 */
package beldetia.marvin.io.formats.abbrevgroup;

import beldetia.formats.GeneralImportOptions;
import beldetia.formats.ImportFormat;
import beldetia.formats.ImportOption;

@ImportFormat(name = "abbrevgroup")
public class AbbrevGroupImportOptions extends GeneralImportOptions {

    @ImportOption(name = "skipLeavingAtomAddition", description = "The leaving atom's will not present in the molecule.",
                  string = "noLG", order = 1)
    private final boolean skipLeavingAtomAddition;

    /**
     * Base option for abbreviation group format parsing
     */
    public static abstract class AbstractBuilder<T extends AbstractBuilder<T>> extends GeneralImportOptions.Builder<T> {
        /**
         * Defaults to false, so options built without calling the setter report false.
         */
        private boolean skipLeavingAtomAddition = false;


        /**
         * Returns self() so that chained calls keep the concrete builder type.
         */
        public T setSkipLeavingAtomAddition(final boolean skipLeavingAtomAddition) {
            this.skipLeavingAtomAddition = skipLeavingAtomAddition;
            return self();
        }


        @Override
        public AbbrevGroupImportOptions build() {
            return new AbbrevGroupImportOptions(this);
        }

    }


    static class AbbrevGroupBuilder extends AbstractBuilder<AbbrevGroupBuilder> {
        @Override
        public AbbrevGroupBuilder self() {
            return this;
        }
    }

    /**
     * Creates the builder.
     */
    public static AbstractBuilder<?> builder() {
        return new AbbrevGroupBuilder();
    }

    public AbbrevGroupImportOptions() {
        this(builder());
    }


    protected AbbrevGroupImportOptions(final AbstractBuilder<?> builder) {
        super(builder);
        this.skipLeavingAtomAddition = builder.skipLeavingAtomAddition;
    }


    public boolean skipLeavingAtomAddition() {
        return skipLeavingAtomAddition;
    }

}
