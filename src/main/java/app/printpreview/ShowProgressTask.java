/*
 * Runnable that acts on a connection state. Ordinal 1 shows a cancellable progress dialog, ordinal
 * 2 shows the Wi-Fi connection failure dialog, and any other state starts the print job.
 */
package app.printpreview;

import androidx.fragment.app.FragmentManager;

import app.dialog.ProgressDialogFragment;
import wifisetup.DeviceStore;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

public final class ShowProgressTask implements Runnable {
    public final PrintPreviewFragment owner;
    public final DeviceStore.ConnectionState state;

    public ShowProgressTask(PrintPreviewFragment fragment, DeviceStore.ConnectionState state) {
        owner = fragment;
        this.state = state;
    }

    @Override
    public final void run() {
        // Dispatch on the ordinal of the connection state
        switch(state.ordinal()) {
            case 1:
                CNMLACmnLog.outObjectMethod(2, owner, "showProgress");
                FragmentManager fragmentManager = owner.getActivityFragmentManager();
                // The tag lookup keeps a second progress dialog from opening while one is shown.
                // The new dialog is kept in owner.progressDialog, which DismissTask reads to close
                // it.
                if(fragmentManager != null && fragmentManager.findFragmentByTag("PRINT_PREVIEW_NETWORK_CHANGING") == null) {
                    String message = owner.getString(R.string.cancel);
                    (owner.progressDialog = ProgressDialogFragment.newInstance(owner.new ProgressCallback(), owner.getString(R.string.show_progress_task_message), message, true))
                            .showDialog(fragmentManager, "PRINT_PREVIEW_NETWORK_CHANGING");
                }
                break;
            case 2:
                // This is the same failure dialog DismissTask shows after closing the progress
                // dialog.
                PrintPreviewFragment.showWifiConnectionFailedDialog(owner);
                break;
            default:
                owner.startPrintJob();
                break;
        }
    }
}
