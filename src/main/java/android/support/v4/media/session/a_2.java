package android.support.v4.media.session;

/**
 * String joins shared by the callers.
 */
public final class a_2 {
    private a_2() {
    }

    /** Appends the number and the suffix to the builder and returns its text. */
    public static String b(long value, String suffix, StringBuilder builder) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }
}
