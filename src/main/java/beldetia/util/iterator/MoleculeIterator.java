package beldetia.util.iterator;

import beldetia.struc.Molecule;

/**
 * Iterates over the molecules of a source.
 */
public interface MoleculeIterator {
    /**
     * A false result means either a normal end or a failure; only getThrowable tells them apart.
     */
    boolean hasNext();

    /**
     * A bad record ends the iteration before it, rather than being skipped.
     */
    Molecule next();

    /** Returns the error that ended the iteration, or null. */
    Throwable getThrowable();

    /** Returns the part of the input read so far, from 0 to 1. */
    double estimateProgress();
}
