package app.printer2;

import androidx.annotation.NonNull;

import printer.registration.PrinterRegistrar;

import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;

/**
 * Applies settings from a newly-updated printer model onto the existing registered model.
 */
public final class PrinterSettingsUpdater {

    /**
     * Copies relevant settings from newPrinter onto oldPrinter and updates it in the manager.
     *
     * @param oldPrinter     the previously-registered printer to update
     * @param newPrinter the freshly-constructed printer with updated data
     * @param pmgr           the printer manager to apply changes to
     */
    public static void copySettings(
            @NonNull PrinterDevice oldPrinter,
            @NonNull PrinterDevice newPrinter,
            @NonNull PrinterRegistrar pmgr) {

        // Unregister before updating if the printer objects are not equal
        if (!oldPrinter.equals(newPrinter)) {
            // When the two differ, oldPrinter is unregistered before it is changed. Equal printers
            // skip straight to update.
            pmgr.unregister(oldPrinter);
        }

        // Only these fields come from newPrinter. The AP-mode setting is always 1 and the handover
        // flag is always cleared.
        oldPrinter.setConnectionType(newPrinter.getConnectionType());
        oldPrinter.setSettingByApMode(1);
        oldPrinter.setWifiApChangedOnHandover(false);
        oldPrinter.setIpAddress(newPrinter.getIpAddress());
        oldPrinter.setConnectedApparatusName(newPrinter.getConnectedApparatusName());

        pmgr.savePrinter(oldPrinter);
    }
}
