package androidx.appcompat.view;

/** Starts a string builder with three parts in order. */
public final class ThreePartBuilder {
    public static StringBuilder start(String first, String second, String third) {
        StringBuilder builder = new StringBuilder(first);
        builder.append(second);
        builder.append(third);
        return builder;
    }
}
