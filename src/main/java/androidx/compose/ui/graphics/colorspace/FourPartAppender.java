package androidx.compose.ui.graphics.colorspace;

/** Appends four parts to a string builder in order. */
public final class FourPartAppender {
    public static StringBuilder append(StringBuilder builder, String first, String second, String third, String fourth) {
        builder.append(first);
        builder.append(second);
        builder.append(third);
        builder.append(fourth);
        return builder;
    }
}
