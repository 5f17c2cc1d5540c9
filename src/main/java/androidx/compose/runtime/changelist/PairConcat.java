package androidx.compose.runtime.changelist;

public final class PairConcat {
    /** Joins the two parts, as every caller builds a path, address or key from them. */
    public static String concat(String first, String second) {
        return first + second;
    }
}
