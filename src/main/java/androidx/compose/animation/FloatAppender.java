package androidx.compose.animation;

/**
 * String joins shared by the callers.
 */
public final class FloatAppender {
    private FloatAppender() {
    }

    /** Appends the value and the closing character to the builder and returns its text. */
    public static String appendToString(StringBuilder builder, float value, char end) {
        builder.append(value);
        builder.append(end);
        return builder.toString();
    }
}
