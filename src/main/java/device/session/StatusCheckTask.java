package device.session;

import androidx.annotation.NonNull;

import java.util.TimerTask;

/**
 * Task (for retry) of the acquiring status process on console
 *
 */
public final class StatusCheckTask extends TimerTask {

    /*** Local interface object */
    public final RemotePrinter printer;

    /**
     * Constructor. <br>
     *
     * @param printer Local interface object
     */
    public StatusCheckTask(@NonNull final RemotePrinter printer) {
        this.printer = printer;
    }

    /**
     * Repeats the status check. Zero means the request is pending and its callback reports the
     * result. Any other code goes to the listener now, including 1 when statusCheck is null.
     */
    @Override
    public final void run() {
        int retry = 1;
        if (printer.statusCheck != null) {
            retry = printer.statusCheck.requestLoginStatus();
            if (retry == 0) {
                return;
            }
        }
        if (printer.listener != null) {
            printer.listener.onStatusChanged(printer, retry);
        }
    }
}
