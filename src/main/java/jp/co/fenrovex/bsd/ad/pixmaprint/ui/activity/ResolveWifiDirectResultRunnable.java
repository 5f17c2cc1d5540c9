/*
 * Runs on the UI thread after a Wi-Fi Direct resolve ends. It closes the connecting progress
 * dialog, may show a communication-error dialog, and then passes the result code to the callback
 * of the resolver that posted it. The activity, printer, callback and error-dialog flag are all
 * read from that resolver, so each instance belongs to one resolve. While the activity is
 * finishing, all dialog work is skipped and 1 is reported.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.app.AlertDialog;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import app.dialog.AlertDialogBuilder;
import common.Analytics;
import eventlog.EventLogger;
import printer.CanonPrinter;

/**
 * IP解決完了時に実行するRunnable
 */
public class ResolveWifiDirectResultRunnable implements Runnable {

    /**
     * The resolver this result belongs to, and the source of its activity, printer, callback and
     * error-dialog flag.
     */
    public final ResolveWifiDirectRunnable outer;
    public final int resultCode;

    /**
     * コンストラクタ
     *
     * @param owner 外部のオブジェクト参照
     * @param resultCode IP解決の結果
     */
    public ResolveWifiDirectResultRunnable(ResolveWifiDirectRunnable owner, int resultCode) {
        this.outer = owner;
        this.resultCode = resultCode;
    }

    @Override
    public void run() {
        // Avoid calling removeDialog for terminated activity. The callback still runs, as
        // interrupted, so its caller can release the connection lock.
        if (outer.owner.isFinishing()) {
            outer.callback.onWifiDirectResult(1);
            return;
        }

        ToolbarActivity owner = outer.owner;
        int result = resultCode;
        CanonPrinter apparatus = outer.printer;
        ToolbarActivity.WifiDirectResolveCallback callback = outer.callback;
        boolean showErrorDialog = outer.showErrorDialog;

        try {
            // Dismissing and then removing the managed dialog makes the next showDialog build it
            // again. The IllegalArgumentException that the platform throws when no dialog was
            // created for the id is swallowed.
            owner.dismissDialog(ToolbarActivity.DIALOG_WIFI_DIRECT_CONNECTING);
            owner.removeDialog(ToolbarActivity.DIALOG_WIFI_DIRECT_CONNECTING);
        } catch (IllegalArgumentException e) {
            // nop
        }
        // Only -1 brings up the error dialog, and only when the resolver asked for one.
        // connectingDialogOpen is set so that waitForWifiGroup returns early while this dialog is
        // up.
        if (result == -1 && showErrorDialog) {
            owner.connectingDialogOpen = true;
            AlertDialogBuilder builder = new AlertDialogBuilder(owner);
            builder.setMessage(owner.getString(R.string.n17_5_msg_cant_comm_print));
            builder.setPositiveButton(
                    R.string.n158_1_restore_network_func_name,
                    new RestoreNetworkClickListener(owner, apparatus));
            builder.setNegativeButton(R.string.n7_18_ok, null);
            AlertDialog errorDialog = builder.create();
            errorDialog.setOnDismissListener(new CommErrorDismissListener(owner));
            Analytics.sendScreen("CommunicationError");
            EventLogger.log("CommunicationError");
            errorDialog.show();
        }
        // Otherwise the callback runs after the dialog handling, with the same result code.
        callback.onWifiDirectResult(result);
    }
}
