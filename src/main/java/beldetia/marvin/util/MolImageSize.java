package beldetia.marvin.util;

/**
 * The width and height of a molecule image.
 */
public class MolImageSize {
    /**
     * Both sizes are final and fixed when the object is constructed.
     */
    public final int width;
    public final int height;

    public MolImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
