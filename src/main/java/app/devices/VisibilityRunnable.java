/*
 * Runnable that applies a stored visibility value to the fragment's container view when run, and
 * does nothing if the container is null at that moment.
 */
package app.devices;

import android.view.View;

public final class VisibilityRunnable implements Runnable {
    public final JobButtonFragment fragment;
    public final int visibility;

    public VisibilityRunnable(JobButtonFragment fragment, int visibility) {
        this.fragment = fragment;
        this.visibility = visibility;
    }

    @Override
    public void run() {
        View view = fragment.container;
        if (view != null) {
            view.setVisibility(this.visibility);
        }
    }
}
