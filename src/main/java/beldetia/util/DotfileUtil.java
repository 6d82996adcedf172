package beldetia.util;

import java.io.File;

/**
 * Locates the user's settings directory, ".beldetia" in the home directory.
 */
public class DotfileUtil {
    /** Returns the settings directory; the home directory is read on each call. */
    public static File getDotDir() {
        // The home directory is read at call time, so a change to the "user.home" property between
        // calls moves the settings directory.
        return new File(System.getProperty("user.home"), ".beldetia");
    }

    /** Returns the file at the given path, such as "/naming/rewrite-rules.txt", under the settings directory. */
    public static File getDotFile(String path) {
        // A leading slash in path does not make it absolute here, because File(parent, child)
        // resolves the child under the parent.
        return new File(getDotDir(), path);
    }
}
