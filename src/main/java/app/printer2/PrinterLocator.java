package app.printer2;

import androidx.annotation.NonNull;

import java.util.Timer;

import app.analytics.AnalyticsLogger;
import app.net.NetUtils;
import printer.Printer;
import app.printer.discovery.PrinterSearch;
import app.printer.discovery.PrinterSetupHelper;

import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;

/**
 * Finds and resolves a printer by serial number on the local network.
 */
public final class PrinterLocator {

    /**
     * Searches for and resolves a printer matching the given serial number.
     *
     * @param serialNumber the expected serial number bytes
     * @return the resolved PrinterDevice, or null if not found
     * @throws InterruptedException if the search thread is interrupted
     */
    public static PrinterDevice findPrinter(byte[] serialNumber) throws InterruptedException {
        String broadcast = NetUtils.getBroadcastAddress(MyApplication.getAppContext());

        Printer result = new PrinterSearch().searchBySerial(60000, broadcast, serialNumber);

        // A printer that fails validation against the serial is handled like no printer: it is
        // logged and null is returned.
        if (result == null || !PrinterValidator.isValid(result, serialNumber)) {
            AnalyticsLogger.logClsPrinterRegister(null, "failed_to_resolve_ip", null);
            return null;
        }

        // The search result must be a PrinterDevice, or this cast throws ClassCastException.
        return waitForPrinter((PrinterDevice) result);
    }

    /**
     * Retries the printer setup until it succeeds; the thread is interrupted after 90 seconds.
     *
     * @param device discovered printer
     * @return the fully resolved PrinterDevice
     * @throws InterruptedException if interrupted while waiting, including by the timeout
     */
    @NonNull
    public static PrinterDevice waitForPrinter(PrinterDevice device) throws InterruptedException {
        Thread currentThread = Thread.currentThread();
        // The timer interrupts this thread after 90000 ms (90 s). The interrupt makes sleep throw
        // InterruptedException, which ends the retries.
        Timer timer = new Timer();
        TimeoutTask timeoutTask = new TimeoutTask(currentThread, timer);
        timer.schedule(timeoutTask, 90000);

        PrinterDevice updatedDevice;
        PrinterSetupHelper setupHelper = new PrinterSetupHelper();
        while (true) {
            updatedDevice = setupHelper.setupPrinter(device, false);
            if (updatedDevice != null) {
                // Cancelled before returning, so the pending interrupt never reaches the caller
                // afterwards.
                timer.cancel();
                return updatedDevice;
            }
            // Waits 500 ms between attempts, so at most about 180 attempts fit in 90 s, fewer when
            // setup itself takes time.
            Thread.sleep(500);
        }
    }
}
