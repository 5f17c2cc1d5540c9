package U8;

/**
 * Holds the application's config handler.
 */
public final class ConfigHolder {
    public static Object configHandler;

    private ConfigHolder() {
    }
}
