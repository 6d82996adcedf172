package beldetia.util;

import java.util.logging.Logger;

/**
 * Logging helpers.
 */
public class LoggingUtil {
    /** Returns the logger named after the class. */
    public static Logger getLogger(Class<?> c) {
        // Calls with the same class name get the same shared logger, so its level and handlers are
        // set once per class name.
        return Logger.getLogger(c.getName());
    }
}
