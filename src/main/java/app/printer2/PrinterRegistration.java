package app.printer2;

import android.content.Context;

import androidx.annotation.NonNull;

import app.net.NetworkUtils;
import app.printer.notify.PrinterSettings;
import app.printer.notify.SingleUseGate;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;
import printer.IjPrinter;
import printer.Printer;
import printer.registration.PrinterRegistrar;

/**
 * Registers printers through the PrinterRegistrar, which keeps the selection and logs analytics.
 */
public final class PrinterRegistration {

    /**
     * @param isNfc when true, the selected printer's trimming size must apply to printer first
     * @return 0 on success, -2 if the printer can't be registered
     */
    public static int register(Printer printer, boolean isNfc, @NonNull PrinterRegistrar store) {
        if (isNfc && (printer instanceof app.obratia.PrinterDevice || !supportsTrimming(printer, store))) {
            return -2;
        }
        if (printer instanceof PrinterDevice) {
            PrinterDevice device = (PrinterDevice) printer;
            if (device.getConnectionType() == 2) {
                device.setConnectedApparatusName(device.getNickname());
            } else {
                device.updateConnectedApparatusName(MyApplication.getAppContext());
            }
        } else if (printer instanceof app.obratia.PrinterDevice) {
            Context context = MyApplication.getAppContext();
            if (context != null) {
                String ssid = NetworkUtils.getWifiSsid(context);
                if (ssid != null) {
                    ((app.obratia.PrinterDevice) printer).connectedSsid = ssid;
                }
            }
        }
        boolean switched = !printer.equals(store.getSelectedPrinter());
        store.register(printer);
        if (SingleUseGate.tryEnter()) {
            if (switched) {
                PrinterSettings ipSettings = PrinterSettings.getInstance();
                ipSettings.recordAction("SwitchPrinters");
                ipSettings.initStorage();
            }
            store.restore(printer);
            SingleUseGate.release();
        }
        return 0;
    }

    /**
     * Applies the selected printer's image paper size to printer; false when the selection is not a
     * PrinterDevice or the printer takes no trimming size.
     */
    public static boolean supportsTrimming(Printer printer, PrinterRegistrar store) {
        Printer selected = store.getSelectedPrinter();
        if (!(selected instanceof PrinterDevice))
            return false;
        int paperNo = ((PrinterDevice) selected).getImgPrintPaperSize();
        return (printer instanceof IjCsPrinterExtension && IjCsPrinterExtension.applyTrimmingSize(MyApplication.getAppContext(), (IjCsPrinterExtension) printer, paperNo))
                || (printer instanceof IjPrinter && IjPrinter.updatePaperSize(MyApplication.getAppContext(), (IjPrinter) printer, paperNo));
    }
}
