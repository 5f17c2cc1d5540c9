/*
 * Receives the connection result started by AboutActivity.launchRemoteUi and posts all UI work
 * through the main-thread handler. A PrinterDevice result opens the device's remote UI page in a
 * browser, falling back to SimpleMessageDialog when no activity handles it. Any other result,
 * including null, shows the connection error for the device.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import androidx.fragment.app.DialogFragment;

import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;

import printer.Printer;

public final class RemoteUiCallback implements PrinterConnectActivity.ConnectionCallback {

    private final AboutActivity activity;
    private final PrinterDevice device;
    private final Handler handler;

    public RemoteUiCallback(final AboutActivity activity,
                            final PrinterDevice device,
                            final Handler handler) {
        this.activity = activity;
        this.device = device;
        this.handler = handler;
    }

    @Override
    public final void onResult(final Printer printer) {
        if (printer instanceof PrinterDevice) {
            final String urlParts = device.getRemoteUiUrlParts(7);
            final String url = "http://" + device.getIpAddress() + '/' + urlParts;
            final Uri uri = Uri.parse(url);
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        activity.openIntent(intent, "LaunchBrowser");
                    } catch (ActivityNotFoundException e) {
                        activity.dismissTagDialog();
                        final DialogFragment dialog = new AboutActivity.SimpleMessageDialog();
                        try {
                            // show throws IllegalStateException after the activity state is saved;
                            // the error dialog is then skipped.
                            dialog.show(activity.getSupportFragmentManager(), "tag_dialog");
                        } catch (IllegalStateException ignore) {
                        }
                    }
                }
            });

            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                activity.showConnectionError(device);
            }
        });
    }
}
