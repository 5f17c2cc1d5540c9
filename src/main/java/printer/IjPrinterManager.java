/*
 * Chooses between the regular current printer and a temporary printer stored in the printerv4_tmp
 * preferences. getPrinter records the choice in useTempPrefs, and the overridden savePrinter
 * writes to that same store, so a save goes wherever the last getPrinter call pointed.
 */
package printer;

import android.content.Context;

import printer.Printer;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterManager;

public final class IjPrinterManager extends PrinterManager {

    public boolean useTempPrefs;

    public IjPrinterManager(final Context context) { super(context); useTempPrefs = false; }

    @Override
    public final Printer getCurrentPrinter() { return getPrinter(false); }

    @Override
    public final void savePrinter(final Printer printer) { savePrinter(printer instanceof IjPrinter ? (IjPrinter) printer : null, useTempPrefs); }

    public final IjPrinter getPrinter(final boolean temp) {

        useTempPrefs = temp;

        // A current printer that is not an IjPrinter throws, while none at all returns null.
        if (temp == false) { final Printer ptr = super.getCurrentPrinter(); if (ptr == null || ptr instanceof IjPrinter == true) { return ptr instanceof IjPrinter ? (IjPrinter) ptr : null; } else { throw new RuntimeException("Do not call this function if you are not sure that selected printer is an IJ printer"); } }

        final IjPrinter ij = new IjPrinter();

        // A new instance is loaded on every call, so separate calls return separate objects.
        ij.load(context.getSharedPreferences("printerv4_tmp", Context.MODE_PRIVATE));

        return ij;
    }

    public final void savePrinter(final IjPrinter ptr, final boolean temp) {

        if (ptr == null) throw new IllegalArgumentException("printer instance cannot be null");

        if (temp == true) ptr.save(context.getSharedPreferences("printerv4_tmp", Context.MODE_PRIVATE)); else super.savePrinter(ptr);
    }
}
