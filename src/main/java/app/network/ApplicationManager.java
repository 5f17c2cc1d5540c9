package app.network;

/**
 * Values the app keeps for the selected printer; cleared when another printer is selected.
 */
public final class ApplicationManager {
    public static Object phValues;

    private ApplicationManager() {
    }
}
