package android.support.v4.media;

/**
 * String joins shared by the callers.
 */
public final class b_2 {
    private b_2() {
    }

    /** The text, then the number, then the suffix. */
    public static String b(String text, String suffix, int value) {
        return text + value + suffix;
    }
}
