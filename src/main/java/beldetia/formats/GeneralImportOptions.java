package beldetia.formats;

/**
 * Base class of the import options of the formats; each is built with its builder.
 */
public class GeneralImportOptions {

    /**
     * The builder is taken so that subclasses are built from their builder; this class reads
     * nothing from it.
     */
    protected GeneralImportOptions(Builder<?> builder) {
    }

    /**
     * Base builder; self() returns the concrete builder so that setters chain with its type.
     */
    public static abstract class Builder<T extends Builder<T>> {
        public abstract T self();

        public abstract GeneralImportOptions build();
    }
}
