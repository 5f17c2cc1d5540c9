package app.printer2;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import app.analytics.AnalyticsLogger;
import app.analytics.PrinterLabels;
import app.device.DirectPrinter;
import app.manager.PrinterManager;
import app.net.NetworkUtils;
import printer.Printer;
import app.printer.discovery2.PrintServerDeviceInfo;
import app.printer.discovery2.PrinterDeviceInfo;
import app.printer.notify.PrinterSettings;
import app.printer.notify.SingleUseGate;

import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;

import printer.IjPrinter;

/**
 * Registers printers into the printer manager.
 */
public final class PrinterRegistrar {

    /**
     * Registers a printer into the manager.
     *
     * @param printer      the printer to register
     * @param isNfc        when true, the trimming size of the selected printer is applied first
     * @param printManager the printer manager to register to
     * @return 0 on success, -2 if the printer can't be registered
     */
    public static int register(@NonNull Printer printer, boolean isNfc, @NonNull PrinterManager printManager) {

        // With isNfc set, a DirectPrinter is always refused. Any other printer must first take the
        // selected printer's paper size, and that call runs before registration.
        if (isNfc && (printer instanceof DirectPrinter || !supportsTrimming(printer, printManager))) {
            return -2;
        }
		
        if (printer instanceof PrinterDevice) {
            PrinterDevice device = (PrinterDevice) printer;
            // Type 2 uses the nickname as the connected apparatus name. Other types derive the
            // name from the app context.
            if (device.getConnectionType() == 2) {
                device.setConnectedApparatusName(device.getNickname());
            } else {
                device.updateConnectedApparatusName(MyApplication.getAppContext());
            }
        } else if (printer instanceof DirectPrinter) {
            DirectPrinter directPrinter = (DirectPrinter) printer;
            Context context = MyApplication.getAppContext();
            // The current network name is kept when the context or the name is null.
            if (context != null) {
                String networkName = NetworkUtils.getNetworkName(context);
                if (networkName != null) {
                    directPrinter.networkName = networkName;
                }
            }
        } else if (printer instanceof PrinterDeviceInfo) {
            // nothing to update
        } else if (printer instanceof PrintServerDeviceInfo) {
            // nothing to update
        }

        // register the printer.
        printManager.register(printer);

        // When tryEnter returns false, the switch record and restore are skipped rather than
        // retried.
        if (SingleUseGate.tryEnter()) {
            // record a switch when the registered printer is not the selected one
            if (!printer.equals(printManager.getSelectedPrinter())) {
                PrinterSettings ipSettings = PrinterSettings.getInstance();
                ipSettings.recordAction("SwitchPrinters");
                ipSettings.initStorage();
            }
            printManager.restore(printer);
            SingleUseGate.release();
        }

        // The number of registered printers.
        AnalyticsLogger.setUserProperty("printer_registration", String.valueOf(printManager.store.size()));

        // Parameters of the analytics event.
        Bundle firebaseParam = new Bundle();
        // The category and model name are logged for every registration that reaches this point.
        firebaseParam.putString("printer_category", PrinterLabels.getDeviceCategoryName(printer));
        firebaseParam.putString("printer_name", printer.getModelName());
        AnalyticsLogger.logEvent("printer_register", firebaseParam);
        // Every printer that passes the isNfc check ends here with 0. -2 is the only other result.
        return 0;
    }

    /**
     * Applies the selected printer's image paper size to printer. Returns false when the selection
     * is not a PrinterDevice or neither extension type accepts the size.
     */
    public static boolean supportsTrimming(Printer printer, PrinterManager printManager) {
        // this is used for trimming.
        Printer selected = printManager.getSelectedPrinter();
        if (!(selected instanceof PrinterDevice))
            return false;

        PrinterDevice oldDevice = (PrinterDevice) selected;
        int paperNo = oldDevice.getImgPrintPaperSize();
        // The IjPrinter path is tried only when the first operand is false.
        return (printer instanceof IjCsPrinterExtension && IjCsPrinterExtension.applyTrimmingSize(MyApplication.getAppContext(), (IjCsPrinterExtension) printer, paperNo))
                || (printer instanceof IjPrinter && IjPrinter.commit(MyApplication.getAppContext(), (IjPrinter) printer, paperNo));
    }
}
