package app.printpreview2;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

/**
 * The rating prompt's store button: opens the app's store page through launchReview. Without a
 * store app the preview goes back to the job's mode.
 */
public final class StoreLinkObserver implements Observer<Void> {
    public final PrintPreviewController controller;
    public final FragmentActivity activity;

    public StoreLinkObserver(PrintPreviewController controller, FragmentActivity activity) {
        this.controller = controller;
        this.activity = activity;
    }

    @Override
    public final void onChanged(Void ignored) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
            PrintPreviewController.launchReview(controller, intent, activity);
        } catch (ActivityNotFoundException notFound) {
            controller.updateConnectionStatus();
        }
    }
}
