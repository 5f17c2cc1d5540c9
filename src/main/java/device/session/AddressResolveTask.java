package device.session;

import androidx.annotation.NonNull;

import java.util.TimerTask;

/**
 * Task (for retry) of the acquiring process for address on the console
 *
 */
public final class AddressResolveTask extends TimerTask {

    /*** Local interface object */
    public final RemotePrinter printer;

    /**
     * Constructor. <br>
     *
     * @param printer Local interface object
     */
    public AddressResolveTask(@NonNull final RemotePrinter printer) {
        this.printer = printer;
    }

    /**
     * Retries requestProvideAddress. Zero means the operation was queued and its callback will
     * report. Any other code is passed at once to onStatusChanged.
     */
    @Override
    public final void run() {
        final int retry = printer.requestProvideAddress();
        if (retry == 0) {
            return;
        }
        if (printer.listener != null) {
            printer.listener.onStatusChanged(printer, retry);
        }
    }
}
