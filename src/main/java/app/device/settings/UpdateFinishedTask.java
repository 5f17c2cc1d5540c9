/*
 * Runs on the main handler, posted by DeviceTrackingCallback once the additional update reports
 * its result. It refreshes the detail screen's items, starts a new information update of the
 * device, closes the progress dialog, then shows either a failure dialog or a finished dialog. The
 * task only reads the fields it was built with and writes the fragment's dialog reference and
 * click flag.
 */
package app.device.settings;

import android.app.Dialog;

import androidx.fragment.app.FragmentManager;

import app.dialog.ConfirmDialog;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;

/** Updates the UI after the additional update finished (追加更新終了後のUI更新処理) */
public final class UpdateFinishedTask implements Runnable {

    /** Containing callback class (含まれるコールバッククラス) */
    public final DeviceTrackingCallback callback;

    /** Updated device (更新したデバイス) */
    public final CNMLDevice device;

    /** Update error code (更新エラーコード) */
    public final int errorCode;

    public UpdateFinishedTask(DeviceTrackingCallback deviceTrackingCallback, CNMLDevice device, int errorCode) {
        callback = deviceTrackingCallback;
        this.device = device;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        DeviceTrackingCallback trackingCallback = callback;

        // Update UI items (UIの項目を更新する。)
        trackingCallback.fragment.updateUiItems(device, errorCode);

        DeviceDetailFragment fragment = trackingCallback.fragment;

        // Restart the information update of the device (機器の情報更新を再実行する。)
        fragment.executeUpdateDevice(device);
        // Dismiss progress dialog (進捗ダイアログを消去する。)
        if (fragment.updatingDialog != null) {
            // Dismisses the dialog of the progress fragment and clears the reference, so
            // ShowUpdatingDialogTask, which shows a dialog only while updatingDialog is null, can
            // show one again on the next tap.
            final Dialog intermediateDialog = fragment.updatingDialog.getDialog();
            if (intermediateDialog != null) {
                intermediateDialog.dismiss();
            }
            fragment.updatingDialog = null;
        }

        // Codes 0 and 3 both count as finished; any other code, e.g. 5, takes the failure path.
        if (errorCode != 3 && errorCode != 0) {

            // Failure dialog display process (失敗ダイアログ表示処理)
            FragmentManager fragmentManager = fragment.getActivityFragmentManager();
            // The tag lookup keeps a second failure dialog from stacking on one that is still
            // shown.
            if (fragmentManager != null && fragmentManager.findFragmentByTag(
                    DeviceDetailFragment.DIALOG_TAG_UPDATE_REFRESH_TAG) == null) {
                ConfirmDialog.newWithMessageIds(
                        fragment.new AdditionalRefreshDialogListener(),
                        2131886486,
                        2131886612,
                        0,
                        true
                ).showDialog(fragmentManager, DeviceDetailFragment.DIALOG_TAG_UPDATE_REFRESH_TAG);

            }

            // Tap processing is restarted (タップ処理を再開する)
            fragment.setClickedFlg(false);

        } else {

            // Finished update dialog display process
            // (更新終了ダイアログ表示処理)
            FragmentManager fragmentManager = fragment.getActivityFragmentManager();
            // On this path the click flag stays set and the block key stays held until
            // UpdateFinishedDialogListener is dismissed, which releases both.
            if (fragmentManager != null && fragmentManager.findFragmentByTag(
                    DeviceDetailFragment.DIALOG_TAG_UPDATE_FINISHED_TAG) == null) {

                ConfirmDialog.newWithMessageIds(
                        fragment.new UpdateFinishedDialogListener(),
                        2131886490,
                        2131886612,
                        0,
                        true
                ).showDialog(fragmentManager, DeviceDetailFragment.DIALOG_TAG_UPDATE_FINISHED_TAG);
            }
        }
    }
}
