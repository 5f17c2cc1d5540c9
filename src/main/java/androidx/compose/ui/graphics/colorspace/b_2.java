package androidx.compose.ui.graphics.colorspace;

/** Appends four parts to a string builder in order. */
public final class b_2 {
    public static StringBuilder c(StringBuilder builder, String first, String second, String third, String fourth) {
        builder.append(first);
        builder.append(second);
        builder.append(third);
        builder.append(fourth);
        return builder;
    }
}
