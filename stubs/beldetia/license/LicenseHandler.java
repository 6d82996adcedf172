// Stand-in for the licence server client: this build has no licence server, so every product is
// unlicensed and every licence check is refused.
package beldetia.license;

/**
 * Licence checks; this stand-in refuses every product.
 */
public class LicenseHandler {
    private static final LicenseHandler instance = new LicenseHandler();

    /** Thrown when a product is not licensed. */
    public static class LicenseException extends RuntimeException {
        private static final long serialVersionUID = 1L;

        public LicenseException(String message) {
            super(message);
        }
    }

    public static LicenseHandler getInstance() {
        return instance;
    }

    /** Always false. */
    public boolean isLicensed(String product) {
        return false;
    }

    /** Always throws a LicenseException naming the product. */
    public void checkLicense(String product) {
        throw new LicenseException("No license for " + product);
    }
}
