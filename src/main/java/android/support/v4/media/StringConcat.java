package android.support.v4.media;

/**
 * String joins shared by the callers.
 */
public final class StringConcat {
    private StringConcat() {
    }

    /** The prefix followed by the number. */
    public static String concat(int value, String prefix) {
        return prefix + value;
    }

    /** Appends both parts to the builder and returns its text. */
    public static String appendToString(StringBuilder builder, String first, String second) {
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }
}
