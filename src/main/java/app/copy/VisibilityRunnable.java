/*
 * Sets the host fragment's progress bar to a fixed visibility when run, and does nothing if the
 * bar is null. As a Runnable, it can be posted to a Handler or View to apply the change later.
 */
package app.copy;

import android.view.View;

import androidx.annotation.NonNull;

public final class VisibilityRunnable implements Runnable {

    @NonNull
    public final CopySettingsFragment host;

    public final int visibility;

    public VisibilityRunnable(@NonNull CopySettingsFragment host, int visibility) {
        this.host = host;
        this.visibility = visibility;
    }

    @Override
    public void run() {
        View progressBar = this.host.progressBar;
        if (progressBar != null) {
            progressBar.setVisibility(this.visibility);
        }
    }
}
