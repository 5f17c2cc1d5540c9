package androidx.compose.ui.graphics.colorspace;

/** Starts a string builder with two parts joined. */
public final class TwoPartBuilder {
    public static StringBuilder start(String first, String second) {
        StringBuilder builder = new StringBuilder();
        builder.append(first);
        builder.append(second);
        return builder;
    }
}
