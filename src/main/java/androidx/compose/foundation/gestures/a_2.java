package androidx.compose.foundation.gestures;

/**
 * String joins shared by the callers.
 */
public final class a_2 {
    private a_2() {
    }

    /** The prefix, then the number, then the suffix. */
    public static String a(int value, String prefix, String suffix) {
        return prefix + value + suffix;
    }
}
