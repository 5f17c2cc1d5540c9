package app.printpreview2;

import androidx.fragment.app.FragmentActivity;

import timeouts.TimeSource;

/**
 * The yes/no dialog launchReview shows in lock task mode: yes leaves lock task mode, no returns
 * the preview to the job's mode.
 */
public final class LockTaskCallback extends TimeSource {
    public final PrintPreviewController controller;
    public final FragmentActivity activity;

    public LockTaskCallback(PrintPreviewController controller, FragmentActivity activity) {
        super(3);
        this.controller = controller;
        this.activity = activity;
    }

    @Override // timeouts.TimeSource
    public final void noOp() {
        controller.updateConnectionStatus();
    }

    @Override // timeouts.TimeSource
    public final void unsupported() {
        try {
            activity.stopLockTask();
        } catch (Exception unused) {
        }
    }
}
