package app.ui.handlers;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.net.NetworkUtils;
import app.tasks3.PrinterStatusMonitor;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.IJPrinterSetupNetworkSettingActivity;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Printer status listener that ends the setup wait when the reported SSID matches the expected
 * one. It cancels the timer and the lock task. If it then wins the dismissFlag race with
 * SetupTimeoutTask, it also closes the wait dialog and resets the command state.
 */
public final class SetupResultListener implements PrinterStatusMonitor.PrinterStatusListener {
    public final IJPrinterSetupNetworkSettingActivity activity;
    public final String ssid;

    public SetupResultListener(IJPrinterSetupNetworkSettingActivity activity, String ssid) {
        this.activity = activity;
        this.ssid = ssid;
    }

    @Override
    public final void onStatusChanged(int status, String ssid) {
        boolean matches = NetworkUtils.ssidMatches(this.ssid, ssid);
        if (!matches) return;

        IJPrinterSetupNetworkSettingActivity act = this.activity;
        act.timer.cancel();
        act.cancelLock.cancel();

        AtomicBoolean dismissFlag = act.dismissFlag;
        // compareAndSet lets only the first of this listener and SetupTimeoutTask, which shares
        // the flag, move it from true to false. The one that loses returns without touching the
        // dialog.
        boolean prev = dismissFlag.compareAndSet(true, false);
        if (!prev) return;

        FragmentManager fm = act.getSupportFragmentManager();
        String tag = "dialog";
        Fragment found = fm.findFragmentByTag(tag);
        if (found instanceof DialogFragment) {
            DialogFragment df = (DialogFragment) found;
            // dismissAllowingStateLoss still works after the activity has saved its state, where a
            // plain dismiss would throw.
            df.dismissAllowingStateLoss();
        }

        act.pendingCommand = false;
        act.paused = false;
        act.commandSession.cancel(true);

        act.dialogManager.reset();
    }
}
