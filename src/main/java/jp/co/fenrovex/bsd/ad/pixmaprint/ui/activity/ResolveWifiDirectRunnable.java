/*
 * Worker-thread body that waits up to ten seconds for Wi-Fi Direct to report a connection, asks
 * P2pIpResolver for the printer's address, and posts the outcome to the UI thread as a
 * ResolveWifiDirectResultRunnable. ToolbarActivity.startWifiDirectResolve publishes the thread in
 * resolveThread under threadLock. This runnable clears that field under the same lock when it
 * ends, which lets the next resolve start.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.os.Process;

import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;

import p2p.P2pIpResolver;
import p2p.P2pState;
import printer.CanonPrinter;
import trace.Tracer;
import util.Timeout;

/**
 * Wi-Fi Direct経由でIPアドレスを解決するRunnable
 */
public class ResolveWifiDirectRunnable implements Runnable {
    public final ToolbarActivity owner;
    public final CanonPrinter printer;
    public final ToolbarActivity.WifiDirectResolveCallback callback;
    public final boolean showErrorDialog;

    public ResolveWifiDirectRunnable(
            ToolbarActivity owner,
            CanonPrinter printer,
            ToolbarActivity.WifiDirectResolveCallback callback,
            boolean sowErrorDialog) {

        this.owner = owner;
        this.printer = printer;
        this.callback = callback;
        this.showErrorDialog = sowErrorDialog;
    }

    @Override
    public void run() {
        // Skipped when the activity is already finishing, but the result is still posted, as
        // interrupted, and resolveThread is still cleared below.
        if (!owner.isFinishing()) {
            // Priority 10 is Android's THREAD_PRIORITY_BACKGROUND.
            Process.setThreadPriority(10);
            callback.onStart();

            // Wait until Wi-Fi Direct is connected or the timeout expires
            Timeout timeout = new Timeout(10000);
            // The loop polls without sleeping, and only a connection or the timeout ends it; an
            // interrupt does not.
            while (!timeout.isExpired() && !P2pState.INSTANCE.isConnected()) {
            }

            // Starts at -1, so both a missing connection and a non-zero resolver return report
            // failure.
            int result = -1;
            if (P2pState.INSTANCE.isConnected()) {
                try {
                    Tracer.begin("resolve_ip_via_wifi_direct");
                    if (new P2pIpResolver(MyApplication.getAppContext()).resolve(printer) == 0) {
                        result = 0;
                    }
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and reports 1, for which the result runnable
                    // shows no error dialog.
                    Thread.currentThread().interrupt();
                    result = 1;
                }
                Tracer.end("resolve_ip_via_wifi_direct");
            }
            // Posting through mainHandler makes the callback's onWifiDirectResult run on the UI
            // thread.
            owner.mainHandler.post(new ResolveWifiDirectResultRunnable(this, result));
        } else {
            owner.mainHandler.post(new ResolveWifiDirectResultRunnable(this, 1));
        }
        // Cleared after the post so a new startWifiDirectResolve can proceed. The dialog's cancel
        // listener may already have set it to null.
        synchronized (owner.threadLock) {
            owner.resolveThread = null;
        }
    }
}
