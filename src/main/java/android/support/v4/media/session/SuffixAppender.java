package android.support.v4.media.session;

/**
 * String joins shared by the callers.
 */
public final class SuffixAppender {
    private SuffixAppender() {
    }

    /** Appends the number and the suffix to the builder and returns its text. */
    public static String appendToString(long value, String suffix, StringBuilder builder) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }
}
