/*
 * When the wait dialog appears, starts a background thread that keeps resolving the host name
 * until a lookup succeeds or the Throttle reports the time is up, sleeping 500 ms after each
 * failed try. It then posts the dismissal through the Handler, so the dialog is closed on that
 * handler's thread.
 */
package app.dialog3;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Process;

import java.net.InetAddress;

import app.net.Throttle;
import app.widget.AlertDialogHelper;

public final class HostWaitDialogListener implements DialogInterface.OnShowListener {
    public final String host;
    public final Handler handler;
    public final AlertDialogHelper dialog;

    public HostWaitDialogListener(String host, Handler handler, AlertDialogHelper dialog) {
        this.host = host;
        this.handler = handler;
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface iface) {
        Thread waitThread = new Thread() {
            @Override
            public void run() {
                // Priority 10 is Android's background level, so the polling thread yields to the
                // UI thread.
                Process.setThreadPriority(10);
                HostWaitDialogListener parent = HostWaitDialogListener.this;
                Throttle throttle = new Throttle(20000);
                // Retry the lookup until it succeeds or the timeout runs out; the dialog is dismissed either way
                while (!throttle.tryTick()) {
                    try {
                        InetAddress.getByName(parent.host);
                        // A lookup that returns without throwing ends the wait early.
                        break;
                    } catch (Exception dnsErr) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException intErr) {
                            intErr.toString();
                        }
                    }
                }
                // With a null handler, nothing here closes the dialog.
                if (parent.handler != null) {
                    parent.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            HostWaitDialogListener.this.dialog.dismiss();
                        }
                    });
                }
            }
        };
        waitThread.start();
    }
}
