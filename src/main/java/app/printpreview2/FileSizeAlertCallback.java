package app.printpreview2;

import android.app.AlertDialog;

import androidx.fragment.app.FragmentActivity;

/**
 * The alert that the file is over 20 MB. Printing stays disabled; closing the alert goes on with
 * the next pending step.
 */
public final class FileSizeAlertCallback extends PrintPreviewController.AlertListenerDialog {
    public final PrintPreviewController controller;
    public final FragmentActivity activity;

    public FileSizeAlertCallback(PrintPreviewController owner, FragmentActivity activity) {
        this.controller = owner;
        this.activity = activity;
    }

    @Override
    public final void onShown(String tag, AlertDialog dialog) {
    }

    @Override
    public final void onDismissed(int resultCode, String tag) {
        if ("PRINT_PREVIEW_ALERT_SHOW_FILE_SIZE_20MB_OVER_TAG".equals(tag)) {
            controller.showNext(activity);
        }
    }
}
