package capm;

/**
 * Holds the CAPM printer module once it is set up. PrinterManager builds stored CAPM printers only
 * while instance is set.
 */
public final class ComparableUtils {

    public static Object instance;

    private ComparableUtils() {
    }
}
