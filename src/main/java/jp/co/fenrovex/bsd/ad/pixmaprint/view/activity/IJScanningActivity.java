package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import androidx.annotation.Nullable;

import printer.Printer;

/**
 * The scanning screen that ScannerMainActivity opens, and PrinterDevice names, for function 3.
 * scanState tells how far the scan has come; once the pages are saved (step 3) the dismissal of
 * the saved dialog hands the result back (ScanDismissListener).
 */
public class IJScanningActivity extends PrinterConnectActivity {

    /** Step of the scan: 0 not started, 1 scanning, 2 saving, 3 saved. */
    public static final class ScanState {
        public int step;
    }

    public final ScanState scanState = new ScanState();

    /** The printer that scans. */
    @Nullable
    public Printer printer;

    /**
     * Ends the scan of printer and closes the screen; a result set before goes back to the caller.
     */
    public void finishWithPrinter(@Nullable Printer printer) {
        this.printer = printer;
        finish();
    }
}
