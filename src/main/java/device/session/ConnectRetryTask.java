/*
 * Retries the certificate check of the connection built by startConnect, and hands any nonzero
 * result to the connect listener together with the print job and Appolon options kept by the task,
 * so the listener can act on the same request.
 */
package device.session;

import androidx.annotation.NonNull;

import app.appolon.AppolonCopyAction;
import app.auth.Authenticator;
import app.auth.BitmapCache;
import app.print.model2.PrintJob;

import java.util.TimerTask;

/**
 * Task (for retry) of the connect request process
 *
 */
public final class ConnectRetryTask extends TimerTask {
    /*** Print job */
    public final PrintJob request;

    /*** Model2 for copy of Appolon */
    public final AppolonCopyAction options;

    /*** Local interface object */
    public final RemotePrinter printer;

    /**
     * Constructor. <br>
     *
     * @param printer Local interface object
     */
    public ConnectRetryTask(
            @NonNull final RemotePrinter printer,
            @NonNull final PrintJob request,
            @NonNull final AppolonCopyAction options) {
        this.printer = printer;
        this.request = request;
        this.options = options;

    }

    @Override
    public final void run() {
        // Defaults to 1 so a missing connection or certificate service is reported to the listener
        // as a failure.
        int retry = 1;
        BitmapCache connection = printer.connection;
        if (connection != null) {
            boolean isNcap = printer.isNcapPlatform();
            Authenticator certificateService = connection.certificateService;
            if (certificateService != null) {
                retry = certificateService.checkCertificate(isNcap);
            }
            // Zero ends the task without a callback; this test sits inside the connection branch,
            // so a null connection always reaches the listener with 1.
            if (retry == 0) {
                return;
            }
        }
        if (printer.connectListener != null) {
            printer.connectListener.onConnectRequested(printer, retry, request, options);
        }
    }
}
