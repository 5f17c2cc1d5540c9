/*
 * Collects printer-registration failures during a fetch and writes them to the printer settings
 * history in one pass. Fetch code sets the static flags and adds codes to the BJNP and CHMP lists.
 * reportPrinterError then turns each set flag and each listed code into a history entry, and logs
 * analytics for the flags when the printer is a PrinterDevice. Finally it clears everything so the
 * next report starts empty. The state is static and shared by all callers.
 */
package app.printer.discovery;

import java.util.ArrayList;

import app.analytics.AnalyticsLogger;
import app.analytics.PrinterLabels;
import printer.Printer;
import app.printer.notify.PrinterSettings;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;

public final class PrinterErrorReporter {

    public static boolean ipError;
    public static boolean busyError;
    public static boolean capError;
    public static final ArrayList<String> bjnpErrors = new ArrayList<>();
    public static final ArrayList<String> chmpErrors = new ArrayList<>();


    public static void reportPrinterError(Printer printer) {
        PrinterSettings printerSettings = PrinterSettings.getInstance();

        // The display name comes from the model when a model name is known; otherwise a
        // PrinterDevice falls back to its nickname.
        String printerName;
        if (printer.getModelName() != null) {
            printerName = PrinterSettings.getModelDisplayName(printer);
        } else if (printer instanceof PrinterDevice) {
            printerName = ((PrinterDevice) printer).getNickname();
        } else {
            printerName = PrinterSettings.getModelDisplayName(printer);
        }

        if (ipError) {
            printerSettings.addHistory(1, "PSelectGetInfoIpErr2", printerName);
            printerSettings.initStorage();
            if (printer instanceof PrinterDevice) {
                AnalyticsLogger.logSearchViewPrinterRegister(
                        "failed_to_resolve_ip",
                        PrinterLabels.getProtocolName((PrinterDevice) printer));
            }
        }

        if (busyError) {
            printerSettings.addHistory(1, "PSelectGetInfoBusy2", printerName);
            printerSettings.initStorage();
            if (printer instanceof PrinterDevice) {
                AnalyticsLogger.logSearchViewPrinterRegister(
                        "busy",
                        PrinterLabels.getProtocolName((PrinterDevice) printer));
            }
        }

        if (capError) {
            printerSettings.addHistory(1, "PSelectGetInfoCapErr2", printerName);
            printerSettings.initStorage();
            if (printer instanceof PrinterDevice) {
                AnalyticsLogger.logSearchViewPrinterRegister(
                        "failed_to_get_capability",
                        PrinterLabels.getProtocolName((PrinterDevice) printer));
            }
        }

        // Each collected code gets its own history entry, each followed by initStorage. For
        // example, ipError set plus two CHMP codes yields three entries.
        if (bjnpErrors.size() > 0) {
            for (int i = 0; i < bjnpErrors.size(); i++) {
                printerSettings.addHistory(1, "GetPrinterInfoErrorBJNP2", bjnpErrors.get(i));
                printerSettings.initStorage();
            }
        }

        if (chmpErrors.size() > 0) {
            for (int i = 0; i < chmpErrors.size(); i++) {
                printerSettings.addHistory(1, "GetPrinterInfoErrorCHMP2", chmpErrors.get(i));
                printerSettings.initStorage();
            }
        }

        // Resetting after writing keeps a later report from repeating these errors.
        ipError = false;
        busyError = false;
        capError = false;
        bjnpErrors.clear();
        chmpErrors.clear();
    }

    /**
     * Null codes and codes already listed are ignored, so each CHMP code appears at most once
     * until the next report clears the list.
     */
    public static void addChmpError(String error) {
        if (error != null && !chmpErrors.contains(error)) {
            chmpErrors.add(error);
        }
    }
}
