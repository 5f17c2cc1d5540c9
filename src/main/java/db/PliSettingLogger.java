package db;

import app.printer.notify.PrinterSettings;

import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;

/** Counts a PLI setting screen event for the printer's model in the usage log and writes it. */
public final class PliSettingLogger {
    private PliSettingLogger() {
    }

    public static void log(final PrinterDevice printer, final PrinterSettings log, final String event, final int count) {
        log.addHistory(count, event, PrinterSettings.getModelDisplayName(printer));
        log.initStorage();
    }
}
