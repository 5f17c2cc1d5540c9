package analytics;

import app.blocking.BlockKeyManager;
import app.printer.notify.PrinterSettings;

/**
 * Marks the start and end of the business screens' long operations through their block keys,
 * and counts named usage events per printer model.
 */
public final class Analytics {
    private static final Analytics INSTANCE = new Analytics();

    public static Analytics getInstance() {
        return INSTANCE;
    }

    /** Counts an event under the given name for the given model. */
    public void sendEvent(String name, String model, long count) {
        PrinterSettings.getInstance().addHistory((int) count, name, model);
    }

    public static void startEvent(String key) {
        BlockKeyManager.addBlockKey(key);
    }

    public static void endEvent(String key) {
        BlockKeyManager.removeBlockKey(key);
    }

    public static void reset() {
        BlockKeyManager.removeAllBlockKeys();
    }

    public static void start(String key) { startEvent(key); }
    public static void startTrace(String key) { startEvent(key); }
    public static void logEvent(String key) { startEvent(key); }
    public static void record(String key) { startEvent(key); }
    public static void trackScreen(String key) { startEvent(key); }
    public static void logScreen(String key) { startEvent(key); }
    public static void end(String key) { endEvent(key); }
    public static void finish(String key) { endEvent(key); }
    public static void stopTrace(String key) { endEvent(key); }
    public static void resetState() { reset(); }
}
