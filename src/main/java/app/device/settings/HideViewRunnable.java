/*
 * Hides the fragment's progress bar when run, doing nothing if the bar is null; INVISIBLE keeps
 * the bar's layout space, unlike GONE.
 */
package app.device.settings;

import android.view.View;

/**
 * Runnable to hide the progress view of the fragment.<br>
 *
 */
public final class HideViewRunnable implements Runnable {

    public final DeviceSearchFragment fragment;
    public HideViewRunnable(DeviceSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        View progressBar = fragment.progressBar;
        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

}
