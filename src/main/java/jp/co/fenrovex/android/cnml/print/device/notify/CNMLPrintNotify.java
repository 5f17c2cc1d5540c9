package jp.co.fenrovex.android.cnml.print.device.notify;

import androidx.annotation.Nullable;

import jp.co.fenrovex.android.cnml.print.device.CNMLPrinter;

/**
 * The notification class for event of a printing device.
 */
public final class CNMLPrintNotify {
    /** Reference of a notified printing device */
    @Nullable
    private static CNMLPrinter printingDevice;
    
    /**
     * Class constructor.
     */
    private CNMLPrintNotify() {
    }
    
    /**
     * A notification phase of a printer status.
     *
     * Do phase notification of the status of a effective printing device.
     *
     * @param type type
     * @param status status
     * @param jobState job state
     */
    public static void firePrintNotify(final int type, final int status, @Nullable final String jobState) {
        // Events that arrive while no device is set are dropped without notice.
        if (printingDevice != null) {
            printingDevice.firePrintNotify(type, status, jobState);
        }
    }
    
    /**
     * It configures the printing device.
     *
     * @param printer the instance of the effective printing device.
     */
    public static void setPrintingDevice(@Nullable final CNMLPrinter printer) {
        // Replaces any earlier device; passing null stops forwarding events.
        printingDevice = printer;
    }
}
