package app.capture;

import android.widget.ImageView;

public final class ReselectRunnable implements Runnable {
    public final FigureEventListener owner;

    public ReselectRunnable(FigureEventListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        FigureEventListener target = this.owner;
        // Switches only from ALL_SELECT to RESELECT, and only when both views exist.
        if (target.selectState == FigureEventListener.SelectState.ALL_SELECT) {
            ImageView image = target.originalImage;
            if (image != null && target.rotateButton != null) {
                // 4 is View.INVISIBLE and 0 is View.VISIBLE.
                image.setVisibility(4);
                target.rotateButton.setVisibility(0);
                target.selectState = FigureEventListener.SelectState.RESELECT;
            }
        }

        // The pending flag is cleared in every case, even when no switch happened.
        FigureEventListener.setPending(target, false);
    }
}
