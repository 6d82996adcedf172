package beldetia.marvin.io;

/**
 * The text of one record of the input.
 */
public class MRecord {
    private final String text;

    /**
     * The raw text of the record, as read, with no parsing.
     */
    public MRecord(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
