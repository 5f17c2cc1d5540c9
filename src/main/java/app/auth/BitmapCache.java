package app.auth;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.appolon.AppolonCopyAction;
import app.print.model2.PrintJob;

import device.session.ConnectRetryTask;
import device.session.OneShotTimer;
import device.session.RemotePrinter;

/**
 * Mobile connection service: checks the certificate before a job and reports the connect result
 * with the job to the printer's connect listener.
 */
public final class BitmapCache implements Authenticator.CertificateCheckListener {
    @Nullable
    public RemotePrinter printer;

    @Nullable
    public Authenticator certificateService;

    @NonNull
    public final PrintJob request;

    @NonNull
    public final AppolonCopyAction options;

    public BitmapCache(@NonNull final String serverAddress, final int serverPort,
            @NonNull final PrintJob request, @NonNull final AppolonCopyAction options) {
        this.request = request;
        this.options = options;
        certificateService = new Authenticator(serverAddress, serverPort);
        certificateService.listener = this;
    }

    @Override
    public final void onCertificateCheckFinished(
            @NonNull final Authenticator certificateService, final int resultCode) {
        RemotePrinter printer = this.printer;
        if (printer == null) {
            return;
        }
        // The same two codes as the printer's own check are retried, on the printer's count.
        if ((resultCode == 34485248 || resultCode == 34484480) && (printer.retryCount < 7)) {
            printer.retryCount++;
            OneShotTimer.schedule(new ConnectRetryTask(printer, request, options), 1000L);
        } else {
            printer.retryCount = 0;
            if (printer.connectListener != null) {
                printer.connectListener.onConnectRequested(printer, resultCode, request, options);
            }
        }
    }
}
