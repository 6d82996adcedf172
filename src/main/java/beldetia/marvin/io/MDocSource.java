package beldetia.marvin.io;

import beldetia.marvin.util.JavaLangUtil;
import beldetia.marvin.util.MProgressMonitor;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;
import beldetia.util.iterator.MoleculeIterator;

import java.awt.EventQueue;
import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.reflect.InvocationTargetException;
import java.util.NoSuchElementException;

/**
 * This class defines a document (typically: molecule) source.
 *
 * It can also provide a label for each document.
 */
public abstract class MDocSource {
    /**
         * Reads the next document.
         */
    public abstract MDocument nextDoc() throws IOException;

    /**
         * This method closes the input and releases resources
         * of this <tt>MDocSource</tt>.
         */
    public void close() throws IOException {
    }


    /**
         * Returns the label of the document.
         */
    public String getDocLabel(int index, MDocument doc) {
        // Labels are one-based, so index 0 gives "1".
        return String.valueOf(index + 1);
    }

    /**
         * Skips the current record optionally parsing it or leaving it into the input stream for further processing.
         */
    public abstract boolean skipRecord() throws IOException;

    /**
         * Should return if {@link #seekRecord(int, MProgressMonitor)} is supported for this
         * format.
         */
    public abstract boolean isRewindable();

    /**
	 * This is only allowed for forward seeks, if {@link MDocSource#isRewindable()}
	 * returns true. For backward seeks the underlying {@link java.io.InputStream} must be
	 * a {@link SeekableInputStream}.
	 */
    public abstract void seekRecord(int to, MProgressMonitor progressMonitor)
        throws EOFException, IOException;

    /**
         * Seek a record at a fraction of file size. The file is divided as
         * fraction varies from 0 to 1. Looking at fraction * estimated number of
         * records records will be skipped. The number of records is estimated
         * while records are skipped, so two runs of this method can produce
         * different results. For maximal result, use after skipping all records.
         * The methods equally distributes records in some sense. If fraction is 0,
         * it uses already skipped records.
         * If {@link #isRewindable()} is true the target record is cached and it
         * will become a current record. For backward seeking the underlying
         * {@link java.io.InputStream} must be a {@link SeekableInputStream}.
         */
    public final void seekRecordAtFraction(double fraction, int start, int length, int inc, MProgressMonitor monitor) throws IOException {
        // Once the end has been reached the record count is exact, so the target can be computed
        // directly instead of being estimated.
        if (isEndReached()) {
            int max = (length == 0) ? getRecordCountMax() : Math.min(getRecordCountMax(), start + length);
            // Rounds up to a multiple of inc past start. For example, start 0, max 10, inc 3 and
            // fraction 0.5 give (int)(0.5 * 12 / 3) * 3 = 6.
            int to = start + (int) (fraction * (max - start + inc - 1) / inc) * inc;
            // Fraction 1 can round past the end: with the numbers above it gives 12, which is
            // clamped to 10.
            if (to > max) {
                to = max;
            }
            seekRecord(to, monitor);
        } else {
            // Reading to the end makes every later call take the exact branch above.
            if (fraction == 1 && length == 0) {
                getRecordCount();
                seekForward(Integer.MAX_VALUE, monitor, 0, null);
            } else {
                // Based on estimateNumRecords(), which can change as more records are skipped, so
                // the same fraction may land on a different record next time.
                int max = (length == 0) ? (estimateNumRecords() - start) : Math.min(estimateNumRecords() - start, length);

                int to = start + (int) (fraction * max / inc) * inc;
                // The target is among the visited records, so a direct seek is enough and no
                // progress is shown.
                if (to < getRecordCountMax()) {
                    seekRecord(to, null);
                } else {
                    // Jump to the last visited record, then skip forward one step of inc at a
                    // time.
                    seekRecord(getRecordCountMax(), null);
                    int startPos = getRecordCount() - start;
                    if (monitor != null) {
                        // Progress is kept in tenths of a percent. For example, startPos 25 of max
                        // 200 gives 125, shown as "12.5".
                        int progressPercent = 1000 * startPos / max;
                        int progressPercentTo = (int)(1000 * fraction);
                        final String fromPercent = (fraction == 0) ? "0" : (progressPercent/10 + "." + (progressPercent % 10));
                        String toPercent = (fraction == 1) ? "100" : (progressPercentTo/10 + "." + (progressPercentTo % 10));
                        monitor.initProgressMonitor("Reading records " + fromPercent + "%-" + toPercent + "%", start + startPos, to);
                    }
                    boolean ok = true;
                    while (ok) {
                        // Skips up to the next multiple of inc past start. For example, inc 5 and
                        // 7 records past start skip 3, reaching 10. When already aligned, a full
                        // inc is skipped.
                        int skipNum = inc - (getRecordCount() - start) % inc;
                        for (int i = 0; i < skipNum && ok; i++) {
                            ok = skipRecord();
                        }
                        // The target is recomputed after each step because the estimate changes as
                        // records are read.
                        int skip = (length == 0) ? (estimateNumRecords() - start) : Math.min(estimateNumRecords() - start, length);
                        to = start + (int) (fraction * skip / inc) * inc;
                        if (monitor != null) {
                            monitor.setMaximum(to);
                            monitor.setProgressValue(getRecordCount());
                            if (monitor.isCanceled()) {
                                // On cancel the position stays wherever skipping stopped.
                                return;
                            }
                        }
                        if (to == getRecordCount()) {
                            break;
                        } else if (to < getRecordCount()) {
                            if (isRewindable()) {
                                seekRecord(to, null);
                            }
                            break;
                        }
                    }
                    if (monitor != null) {
                        // The maximum is set to the actual count so the bar ends full.
                        monitor.setMaximum(getRecordCount());
                    }
                }
            }
        }
    }

    /**
         * Moves back to an already seen record. If the source is not rewindable but
         * the record has been already visited by the calling {@link #nextDoc()}
         * then this method simply ignores it.
         * The record is returned with the method {@link #nextDoc()}.
         */
    protected abstract void seekVisitedRecord(int to) throws IOException;

    /**
	 * This method brings the <tt>to</tt>th record to be returned by 
	 * the calling {@link MDocSource#nextDoc()}.
	 * If the source is rewindable the record is seeked in the visited records.
	 * If the source is not rewindable but the record is visited
	 * or the record has just been skipped then it will be returned by
	 * the calling {@link MDocSource#nextDoc()}.
	 * Otherwise, the method attempts to skip records until the
	 * <tt>to</tt>th record is reached.
	 * Depending on the end conditions, the record returned by the
	 * calling <tt>nextDoc</tt> might have been already read
	 * in the past (e.g. {@link MDocSource#nextDoc()}
	 * has been already called on the iterator and the next document were the
	 * <tt>to</tt>-th document) or might have not been read yet, 
	 * starting the parsing just in this method.
	 * Return value is the position of the record which will be returned 
	 * by the calling <tt>nextDoc()</tt>. It can be different from 
	 * the parameter <tt>to</tt> if the end of the document stream has 
	 * been reached.
	 */
    public final int seekForward(int to, MProgressMonitor progressMonitor, int updateInterval, Runnable onPeriodicUpdate) throws IOException {
        int from = 0;
        // A rewindable source serves targets inside the visited range from its cache. Beyond that
        // range it moves to the last visited record and skips the rest.
        if (isRewindable()) {
            if (to <= getRecordCountMax()) {
                seekVisitedRecord(to);
                return to;
            }
            seekVisitedRecord(getRecordCountMax());
            from = getRecordCountMax();
        } else {
            // Skipping starts from the current position. If to is not greater than that, nothing
            // is skipped and to is returned.
            from = getRecordCount();
        }
        return skipRecords(from, to, progressMonitor, updateInterval, onPeriodicUpdate);
    }

    /**
     * Skips records from `from` up to `to` and returns the position reached. The result is less
     * than to when input ends or the monitor is canceled. onPeriodicUpdate runs at most once per
     * updateInterval milliseconds, only after new records were visited, and any pending run is
     * flushed before returning.
     */
    protected final int skipRecords(final int from, final int to, final MProgressMonitor monitor, final int updateInterval, final Runnable onPeriodicUpdate) throws IOException {
        if (monitor != null) {
            if (monitor.isCanceled()) {
                return from;
            }
            // Monitor calls go through the event dispatch thread. invokeAndWait blocks the reading
            // thread until the update is done.
            if (EventQueue.isDispatchThread()) {
                // Integer.MAX_VALUE means "to the end", so the estimated count is used as the
                // maximum.
                if (to == Integer.MAX_VALUE) {
                    int estimateNumRec = estimateNumRecords();
                    monitor.initProgressMonitor("Reading records " + (from + 1) + "-...", from, estimateNumRec);
                } else {
                    monitor.initProgressMonitor("Reading records " + (from + 1) + "-" + (to + 1), from, to);
                }
            } else {
                try {
                    EventQueue.invokeAndWait(new Runnable() {


                        public void run() {
                            if (monitor.isCanceled()) {
                                return;
                            }
                            if (to == Integer.MAX_VALUE) {
                                int estimateNumRec = estimateNumRecords();
                                monitor.initProgressMonitor("Reading records " + (from + 1) + "-...", from, estimateNumRec);
                            } else {
                                monitor.initProgressMonitor("Reading records " + (from + 1) + "-" + (to + 1), from, to);
                            }
                        }
                    });
                } catch (InterruptedException ex) {
                    // An interrupt or a failure inside the update task ends the read with an
                    // IOException.
                    Thread.currentThread().interrupt();
                    throw new InterruptedIOException("Reading records was interrupted");
                } catch (InvocationTargetException ex) {
                    throw JavaLangUtil.newIOException("Progress update failed", ex.getCause());
                }
            }
        }
        int i = from;
        boolean ok = true;
        int recordsSkipped = 1;
        int records = 0;
        long lastTime = System.currentTimeMillis();
        if (monitor != null) {
            if (monitor.isCanceled()) {
                return from;
            }
        }
        int lastUpdateAtMaxRecords = getRecordCountMax();
        long periodicUpdateLastTime = System.currentTimeMillis();
        boolean needPeriodicUpdate = false;
        while (i < to) {
            ok = skipRecord();
            if (ok) {
                // Runs only when getRecordCountMax() grew since the last run.
                if (onPeriodicUpdate != null && getRecordCountMax() != lastUpdateAtMaxRecords) {
                    long timeNow = System.currentTimeMillis();
                    if (timeNow - periodicUpdateLastTime >= updateInterval) {
                        onPeriodicUpdate.run();
                        lastUpdateAtMaxRecords = getRecordCountMax();
                        periodicUpdateLastTime = timeNow;
                        needPeriodicUpdate = false;
                    } else {
                        // Deferred. It is run before this method returns.
                        needPeriodicUpdate = true;
                    }
                }
                if (monitor != null) {
                    records++;
                    if (records >= recordsSkipped) {
                        final int estimateNumRec = estimateNumRecords();
                        if (EventQueue.isDispatchThread()) {
                            monitor.setMaximum(estimateNumRec);
                            // i is the position before this skip is counted.
                            monitor.setProgressValue(i);
                        } else {
                            try {
                                final int fi = i;
                                EventQueue.invokeAndWait(new Runnable() {


                                    public void run() {
                                        monitor.setMaximum(estimateNumRec);
                                        monitor.setProgressValue(fi);
                                    }
                                });
                            } catch (InterruptedException ex) {
                                Thread.currentThread().interrupt();
                                throw new InterruptedIOException("Reading records was interrupted");
                            } catch (InvocationTargetException ex) {
                                throw JavaLangUtil.newIOException("Progress update failed", ex.getCause());
                            }
                        }
                        long time = System.currentTimeMillis();
                        records = 0;
                        // Adapts how many records pass between monitor updates: it doubles when
                        // updates come faster than 50 ms apart and halves when they are slower
                        // than 100 ms.
                        if (time - lastTime < 50) {
                            recordsSkipped *= 2;
                        } else {
                            if (time - lastTime > 100) {
                                recordsSkipped = (recordsSkipped > 1) ? (recordsSkipped / 2) : 1;
                            }
                        }
                        lastTime = time;
                    }
                    if (monitor.isCanceled()) {
                        if (needPeriodicUpdate) {
                            onPeriodicUpdate.run();
                        }
                        return i;
                    }
                }
                i++;
            } else {
                if (needPeriodicUpdate) {
                    onPeriodicUpdate.run();
                }
                if (monitor != null) {
                    monitor.setMaximum(i);
                }
                return i;
            }
        }
        if (needPeriodicUpdate) {
            onPeriodicUpdate.run();
        }
        if (monitor != null) {
            if (EventQueue.isDispatchThread()) {
                monitor.setProgressValue(monitor.getMaximum());
            } else {
                try {
                    EventQueue.invokeAndWait(new Runnable() {


                        public void run() {
                            monitor.setProgressValue(monitor.getMaximum());
                        }
                    });
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                    throw new InterruptedIOException("Reading records was interrupted");
                } catch (InvocationTargetException ex) {
                    throw JavaLangUtil.newIOException("Progress update failed", ex.getCause());
                }
            }
        }
        return to;
    }

    public abstract boolean isEndReached();

    public abstract int getRecordCount();

    public abstract int getRecordCountMax();

    public abstract int estimateNumRecords();

    public final MoleculeIterator getMoleculeIterator() {
        return new DocMoleculeIterator();
    }

    /**
     * Reads one document ahead. hasNext() is true while a prefetched molecule is held.
     */
    class DocMoleculeIterator implements MoleculeIterator {
        Molecule molecule = null;
        Throwable throwable = null;
        double progress;

        public Molecule next() {
            Molecule next = molecule;
            if (next == null) {
                throw new NoSuchElementException("MoleculeIterator has no more elements");
            }
            loadNext();
            return next;
        }

        public DocMoleculeIterator() {
            loadNext();
        }

        private void loadNext() {
            MDocument doc = null;
            try {
                doc = nextDoc();
            } catch (Throwable th) {
                // Any Throwable from nextDoc() ends iteration silently. The caller has to check
                // getThrowable().
                throwable = th;
            }
            if (doc != null) {
                molecule = (Molecule)doc.getMainMoleculeGraph();
                int count = getRecordCount();
                int max = estimateNumRecords();
                // The record count already includes the prefetched record, hence count - 1. For
                // example, count 11 with estimate 100 gives 0.10. An estimate of 0 gives 0.
                progress = (max != 0) ? (((double)(count - 1)) / max) : 0;
            } else {
                molecule = null;
                // Exhausted or failed input reports complete progress.
                progress = 1;
            }

        }

        public boolean hasNext() {
            return molecule != null;
        }

        public Throwable getThrowable() {
            return throwable;
        }

        public double estimateProgress() {
            return progress;
        }
        
    };
}
