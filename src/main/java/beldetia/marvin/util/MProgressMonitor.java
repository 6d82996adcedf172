package beldetia.marvin.util;

/**
 * A progress monitor supplied by the caller.
 */
public interface MProgressMonitor {
    /**
     * Sets the message and the min to max range for later progress values.
     */
    void initProgressMonitor(String message, int min, int max);

    void setMaximum(int max);

    int getMaximum();

    void setProgressValue(int value);

    boolean isCanceled();
}
