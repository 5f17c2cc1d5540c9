package analytics;

import app.printer.notify.PrinterSettings;

/**
 * Sets named counters of the usage log.
 */
public final class AnalyticsTracker {
    public void log(String name, int value) {
        PrinterSettings.getInstance().setSetting(value, name);
    }

    public void put(String name, int value) {
        log(name, value);
    }
}
