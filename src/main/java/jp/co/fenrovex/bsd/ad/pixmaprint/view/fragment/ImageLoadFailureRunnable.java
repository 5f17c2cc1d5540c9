package jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment;

import androidx.annotation.NonNull;

/**
 * Shows the load error dialog. Dismissing it finishes the activity.
 */
public final class ImageLoadFailureRunnable implements Runnable {
    @NonNull
    public final ViewerFragment.ImageLoadTask task;

    public ImageLoadFailureRunnable(@NonNull ViewerFragment.ImageLoadTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        // A fragment that has left its screen has no manager to show the error with.
        if (task.fragment.getFragmentManager() == null) {
            return;
        }
        new ViewerFragment.LoadErrorDialogFragment().show(task.fragment.getFragmentManager(), null);
    }
}
