package app.capture;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.capture.CEDECaptureTrapezoidReviseFragment;

public final class RefreshRunnable implements Runnable {
    public final CEDECaptureTrapezoidReviseFragment owner;
    public final int flags;

    public RefreshRunnable(CEDECaptureTrapezoidReviseFragment owner, int flags) {
        this.owner = owner;
        this.flags = flags;
    }

    /**
     * Enables the owner's buttons after a drag. Does nothing if the next button is not built.
     */
    @Override
    public final void run() {
        CEDECaptureTrapezoidReviseFragment target = this.owner;
        if (target.nextText != null) {
            CEDECaptureTrapezoidReviseFragment.setButtonsEnabled(target, true);
            // Only bit 0 of flags matters: set disables the next button, clear enables it.
            if ((this.flags & 1) == 1) {
                target.nextText.setEnabled(false);
            } else {
                target.nextText.setEnabled(true);
            }

            target.nextText.invalidate();
        }
    }
}
