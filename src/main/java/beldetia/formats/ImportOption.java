package beldetia.formats;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes an import option field: its name, description, option string and order.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ImportOption {
    /**
     * Kept at run time, so the options of a class's fields can be listed by reflection.
     */
    String name();

    String description();

    String string();

    int order();
}
