package androidx.compose.animation;

/**
 * String joins shared by the callers.
 */
public final class a_2 {
    private a_2() {
    }

    /** Appends the value and the closing character to the builder and returns its text. */
    public static String a(StringBuilder builder, float value, char end) {
        builder.append(value);
        builder.append(end);
        return builder.toString();
    }
}
