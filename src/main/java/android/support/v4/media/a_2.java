package android.support.v4.media;

/**
 * String joins shared by the callers.
 */
public final class a_2 {
    private a_2() {
    }

    /** The prefix followed by the number. */
    public static String a(int value, String prefix) {
        return prefix + value;
    }

    /** Appends both parts to the builder and returns its text. */
    public static String i(StringBuilder builder, String first, String second) {
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }
}
