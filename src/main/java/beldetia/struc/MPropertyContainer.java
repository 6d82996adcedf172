/*
 * Maps property names to values in a LinkedHashMap, so iteration keeps first-insertion order;
 * setting an existing key replaces its value without moving it.
 */
package beldetia.struc;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named property values, in the order they were set.
 */
public class MPropertyContainer implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Map<String, Object> properties = new LinkedHashMap<String, Object>();

    public Object get(String key) {
        return properties.get(key);
    }

    public void set(String key, Object value) {
        properties.put(key, value);
    }
}
