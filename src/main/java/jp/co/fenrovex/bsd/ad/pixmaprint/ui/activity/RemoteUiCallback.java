/*
 * Receives the printer online-check result started by AboutActivity.openRemoteUi. On the handler's
 * thread, it either opens the printer's Remote UI page in a browser or reports the failed check
 * back to the activity.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import printing.Printer;
import printer.PrinterDevice;

public class RemoteUiCallback implements BaseActivity.OnlineCheckCallback {
    public final AboutActivity activity;
    public final PrinterDevice device;
    public final Handler handler;

    public RemoteUiCallback(AboutActivity activity, PrinterDevice device, Handler handler) {

        this.activity = activity;
        this.device = device;
        this.handler = handler;
    }

    @Override
    public void onChecked(Printer printer) {
        if (printer instanceof PrinterDevice) {
            //アクセスしたいURL文字列を作成する
            String url = "http://" + device.getIpAddress() + "/" + device.getRemoteUiUrlParts(7);
            final Uri uri = Uri.parse(url);
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            handler.post(new Runnable() {
                public void run() {
                    try {
                        // ActivityNotFoundException means nothing can handle the view intent, so
                        // the current tagged dialog is replaced with CannotOpenBrowserDialog.
                        activity.launchActivity(intent, "LaunchBrowser");
                    } catch (ActivityNotFoundException e) {
                        int code = AboutActivity.DEFAULT_CODE;
                        activity.dismissTagDialog();
                        AboutActivity.CannotOpenBrowserDialog dialog = new AboutActivity.CannotOpenBrowserDialog();
                        try {
                            dialog.show(activity.getSupportFragmentManager(), "tag_dialog");
                        } catch (IllegalStateException ignore) {
                            // 画面表示が出来ない場合クラッシュされるのを防ぐため捕捉
                        }

                    }
                }
            });

        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Any result that is not a PrinterDevice, including null, is reported with the
                    // device given at construction.
                    activity.onPrinterCheckFailed(device);
                }
            });
        }
    }

}
