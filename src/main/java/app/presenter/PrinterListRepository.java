/*
 * Counts, lists, saves and removes registered printers through the PrinterRemote's printer
 * manager. removeRegisteredPrinter creates fresh SDK and app printer managers for
 * IjCsPrinterExtension and IjPrinter instances. removePrinter also resets SessionState's default
 * from the device of discovery-info printers.
 */
package app.presenter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import printer.Printer;
import app.network.SessionState;
import app.printer.discovery2.PrintServerDeviceInfo;
import app.printer.discovery2.PrinterDeviceInfo;

import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjPrinterManager;

import printer.IjPrinter;

import app.prefs.PrinterRemote;

public final class PrinterListRepository {
    public final PrinterRemote printerRepo;

    public PrinterListRepository(PrinterRemote printerRepo) {
        this.printerRepo = printerRepo;
    }

    public final int getPrinterCount() {
        // Counts every entry in the "printer_list" preferences file (mode 0 is MODE_PRIVATE). The
        // result equals the printer count only if each printer uses exactly one key.
        return printerRepo.printerManager.context.getSharedPreferences("printer_list", 0).getAll().size();
    }

    @NonNull
    public final ArrayList<Printer> getPrinters() {
        return printerRepo.printerManager.getAllPrinters();
    }

    /** Saves the printer into the registered printer list. */
    public final void savePrinter(@NonNull Printer printer) {
        printerRepo.printerManager.savePrinter(printer);
    }

    public final void removeRegisteredPrinter(@Nullable Printer printer) {
        Context context = MyApplication.getAppContext();
        // A printer of both types goes to both managers. Null matches neither branch and does
        // nothing.
        if (printer instanceof IjCsPrinterExtension) {
            IjPrinterManager manager = new IjPrinterManager(context);
            manager.setSelectedPrinter((IjCsPrinterExtension)printer, true);
        }
        if (printer instanceof IjPrinter) {
            printer.IjPrinterManager manager2 = new printer.IjPrinterManager(context);
            manager2.savePrinter((IjPrinter)printer, true);
        }
    }

    public final void removePrinter(@Nullable Printer printer) {
        printerRepo.printerManager.removePrinter(printer);
        // The session default is reset only for these two discovery types. Other printer types are
        // only removed from the list.
        if (printer instanceof PrinterDeviceInfo) {
            SessionState.setDefault(((PrinterDeviceInfo)printer).device);
        } else if (printer instanceof PrintServerDeviceInfo) {
            SessionState.setDefault(((PrintServerDeviceInfo)printer).device);
        }
    }
}
