package android.support.v4.media;

/**
 * String joining helper.
 */
public final class TripleConcat {

    private TripleConcat() {
    }

    /**
     * Joins the three parts in order.
     */
    public static String concat(String first, String second, String third) {
        StringBuilder builder = new StringBuilder();
        builder.append(first);
        builder.append(second);
        builder.append(third);
        return builder.toString();
    }
}
