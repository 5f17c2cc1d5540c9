/*
 * Runnable that drops its thread to background priority, then polls a Throttle built with 6000
 * once a second until tryTick returns true, and then dismisses the given dialog.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import android.os.Process;

import app.widget.AlertDialogHelper;
import app.net.NetUtils;
import app.net.Throttle;

public final class DismissDialogTask implements Runnable {
    public final AlertDialogHelper dialog;

    public DismissDialogTask(AlertDialogHelper dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        Throttle throttle = new Throttle(6000);
        while (!throttle.tryTick()) {
            NetUtils.sleep(1000);
        }
        dialog.dismiss();
    }
}
