package androidx.compose.foundation.gestures;

/**
 * String joins shared by the callers.
 */
public final class NumberConcat {
    private NumberConcat() {
    }

    /** The prefix, then the number, then the suffix. */
    public static String concat(int value, String prefix, String suffix) {
        return prefix + value + suffix;
    }
}
