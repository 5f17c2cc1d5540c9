package U8;

/**
 * Shared helpers: the application's config handler.
 */
public final class h_2 {
    public static Object b;

    private h_2() {
    }
}
