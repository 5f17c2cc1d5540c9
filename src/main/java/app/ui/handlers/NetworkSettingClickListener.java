/*
 * Handles the confirm button of the network setup dialog. In multi-window mode it marks the
 * activity paused, arms a timeout, starts background status polling and shows an error dialog; in
 * every mode it then flags a pending command and releases the setup controller's latch so a
 * waiting command can continue.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.util.Timer;

import app.dialog3.ErrorDialogFragment;
import app.tasks3.PrinterStatusMonitor;
import app.printer.ui.MultiWindowUtils;
import app.webarchive.BackgroundTaskRunner;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.IJPrinterSetupNetworkSettingActivity;
import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.SetupController;

public final class NetworkSettingClickListener implements DialogInterface.OnClickListener {
    public final IJPrinterSetupNetworkSettingActivity activity;

    public NetworkSettingClickListener(IJPrinterSetupNetworkSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        IJPrinterSetupNetworkSettingActivity settingActivity = activity;
        if (MultiWindowUtils.isMultiWindow(settingActivity)) {
            settingActivity.dismissFlag.set(true);
            settingActivity.paused = true;
            settingActivity.useAlertDialog = true;

            // Read once so the timeout task and the status listener both work on the same SSID
            // even if the field changes later.
            String savedSsid = activity.selectedSsid;
            Timer timeoutTimer = new Timer();
            // Stored on the activity, replacing any earlier timer reference held there.
            settingActivity.timer = timeoutTimer;

            SetupTimeoutTask timeoutTask = new SetupTimeoutTask(settingActivity, savedSsid);
            // 30000L milliseconds, so the timeout task runs once after 30 seconds unless the timer
            // is cancelled first.
            timeoutTimer.schedule(timeoutTask, 30000L);

            SetupResultListener statusTask = new SetupResultListener(settingActivity, savedSsid);
            BackgroundTaskRunner runner = settingActivity.cancelLock;
            // The poll task wraps the result listener and runs through the activity's
            // BackgroundTaskRunner via start2.
            runner.start2(new PrinterStatusMonitor.StatusPollTask(statusTask, 100));

            DialogFragment dialogFragment = new ErrorDialogFragment();
            FragmentManager fragmentManager = settingActivity.getSupportFragmentManager();
            dialogFragment.show(fragmentManager, "dialog");
        }

        // Runs whether or not the multi-window branch ran; the latch is released only when a
        // controller session exists.
        settingActivity.pendingCommand = true;
        SetupController controller = settingActivity.commandSession;
        if (controller != null) {
            controller.releaseLatch();
        }
    }
}
