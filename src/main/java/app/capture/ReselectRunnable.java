package app.capture;

import android.widget.ImageView;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.capture.CEDECaptureTrapezoidReviseFragment;

public final class ReselectRunnable implements Runnable {
    public final CEDECaptureTrapezoidReviseFragment owner;

    public ReselectRunnable(CEDECaptureTrapezoidReviseFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        CEDECaptureTrapezoidReviseFragment target = this.owner;
        // Switches only from mode 2 (whole image) to mode 1, and only when both views exist.
        if (target.mode == 2) {
            ImageView image = target.reselectButton;
            if (image != null && target.areaSelectButton != null) {
                // 4 is View.INVISIBLE and 0 is View.VISIBLE.
                image.setVisibility(4);
                target.areaSelectButton.setVisibility(0);
                target.mode = 1;
            }
        }

        // The buttons are disabled in every case, even when no switch happened.
        CEDECaptureTrapezoidReviseFragment.setButtonsEnabled(target, false);
    }
}
