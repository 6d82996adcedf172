package beldetia.marvin.util;

import java.io.InputStream;

/**
 * The environment the library runs in.
 */
public class Environment {
    /** True where reading user.home is forbidden. */
    public static final boolean UNTRUSTED = isUntrusted();

    /**
     * Reading user.home is the probe. If a SecurityException refuses it, the environment is marked
     * untrusted.
     */
    private static boolean isUntrusted() {
        try {
            System.getProperty("user.home");
            return false;
        } catch (SecurityException ex) {
            return true;
        }
    }

    public static InputStream getResourceAsStream(Class<?> c, String path) {
        return c.getResourceAsStream(path);
    }
}
