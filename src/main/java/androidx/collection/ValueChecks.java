package androidx.collection;

public final class ValueChecks {
    /** Joins the text and the number, as the callers' messages read. */
    public static String concat(long value, String text) {
        return text + value;
    }

    /** Checks that the value the callers are about to use is there; name says which one. */
    public static void checkNotNull(Object value, String name, Object unused) {
        if (value == null) {
            throw new NullPointerException(name + " must not be null");
        }
    }
}
