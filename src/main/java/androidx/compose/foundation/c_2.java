package androidx.compose.foundation;

/**
 * String joining that the callers use to build tags and labels.
 */
public final class c_2 {

    private c_2() {
    }

    /** prefix followed by the text of value. */
    public static String a(String prefix, Object value) {
        return prefix + value;
    }
}
