package androidx.compose.ui.graphics.colorspace;

/** Starts a string builder with two parts joined. */
public final class a_2 {
    public static StringBuilder b(String first, String second) {
        StringBuilder builder = new StringBuilder();
        builder.append(first);
        builder.append(second);
        return builder;
    }
}
