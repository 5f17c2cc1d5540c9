package androidx.compose.runtime.changelist;

public final class a_2 {
    /** Joins the two parts, as every caller builds a path, address or key from them. */
    public static String b(String first, String second) {
        return first + second;
    }
}
