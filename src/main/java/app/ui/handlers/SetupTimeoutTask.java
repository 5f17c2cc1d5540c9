/*
 * Timer task for the setup wait. If it wins the dismissFlag race with SetupResultListener, it
 * closes the wait dialog and stops the lock task. It then switches to polling printer status with
 * a SetupCancelListener for the same SSID and drops the pending command.
 */
package app.ui.handlers;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.tasks3.PrinterStatusMonitor;
import app.webarchive.BackgroundTaskRunner;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.IJPrinterSetupNetworkSettingActivity;

import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SetupTimeoutTask extends TimerTask {
    public final IJPrinterSetupNetworkSettingActivity activity;
    public final String ssid;

    public SetupTimeoutTask(IJPrinterSetupNetworkSettingActivity activity, String ssid) {
        this.activity = activity;
        this.ssid = ssid;
    }

    @Override
    public void run() {
        IJPrinterSetupNetworkSettingActivity act = this.activity;

        AtomicBoolean dismissFlag = act.dismissFlag;
        // This is the same gate SetupResultListener uses: once either of them has flipped the flag
        // to false, the other does nothing.
        boolean prev = dismissFlag.compareAndSet(true, false);
        if (!prev) return;

        FragmentManager fm = act.getSupportFragmentManager();
        String tag = "dialog";
        Fragment found = fm.findFragmentByTag(tag);
        if (found instanceof DialogFragment) {
            DialogFragment df = (DialogFragment) found;
            df.dismissAllowingStateLoss();
        }

        act.cancelLock.cancel();

        SetupCancelListener listener = new SetupCancelListener(act, ssid);
        BackgroundTaskRunner background = act.releaseLock;
        // The new listener runs on releaseLock, which SetupCancelListener itself cancels when the
        // SSID matches.
        background.start2(new PrinterStatusMonitor.StatusPollTask(listener, 100));

        act.pendingCommand = false;
        act.commandSession.cancel(true);
        act.timer.cancel();
    }
}
