/*
 * Builds an IOException that carries both a message and the cause that led to it.
 */
package beldetia.marvin.util;

import java.io.IOException;

/**
 * Java language helpers.
 */
public class JavaLangUtil {
    public static IOException newIOException(String message, Throwable cause) {
        return new IOException(message, cause);
    }
}
