/*
 * Holds a FragmentActivity and, each time it runs, shows CopyHelpDialog for that activity and does
 * nothing else.
 */
package app.capture;

import androidx.fragment.app.FragmentActivity;

import app.printer.ui.CopyHelpDialog;

public final class ActivityRunnable implements Runnable {
    public final FragmentActivity activity;

    public ActivityRunnable(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        CopyHelpDialog.show(this.activity);
    }
}
