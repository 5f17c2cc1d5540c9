package androidx.compose.foundation;

/**
 * String joining that the callers use to build tags and labels.
 */
public final class PrefixConcat {

    private PrefixConcat() {
    }

    /** prefix followed by the text of value. */
    public static String concat(String prefix, Object value) {
        return prefix + value;
    }
}
