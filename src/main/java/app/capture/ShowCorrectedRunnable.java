/*
 * Runs on the main looper after a correction succeeds. It shows the corrected view over the
 * original, registers a CorrectedPreDrawListener to load the scaled result, and invalidates the
 * view so that listener fires.
 */
package app.capture;

import android.view.View;

/**
 * Shows the corrected bitmap in place of the original one.
 */
public final class ShowCorrectedRunnable implements Runnable {

    public final CaptureFragment2 fragment;

    public ShowCorrectedRunnable(CaptureFragment2 mainFragment) {
        fragment = mainFragment;
    }

    @Override
    public final void run() {
        if ((fragment.correctedImage != null)
                && (fragment.originalImage != null)) {

            fragment.correctedImage.setVisibility(View.VISIBLE);
            fragment.originalImage.setVisibility(View.INVISIBLE);

            fragment.correctedImage.getViewTreeObserver()
                    .addOnPreDrawListener(new CorrectedPreDrawListener(ShowCorrectedRunnable.this));
            fragment.correctedImage.invalidate();
        } else {
            // Do nothing.
        }

        // controlLayout is hidden even when the views are gone, which also clears mClickedFlg so
        // taps work again.
        fragment.setControlsVisibility(View.INVISIBLE);
    }
}
