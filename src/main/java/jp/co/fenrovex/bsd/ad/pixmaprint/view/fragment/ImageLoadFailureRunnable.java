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
        new ViewerFragment.LoadErrorDialogFragment().show(task.fragment.getFragmentManager(), null);
    }
}
