/*
 * Shows the update progress dialog on the owner's activity fragment manager, unless a dialog is
 * already pending or a fragment with the updating tag exists. The new dialog is kept in
 * pendingDialog, which DeviceUpdateRunnable later dismisses and clears.
 */
package app.device.settings;

import androidx.fragment.app.FragmentManager;

import app.dialog.ProgressDialogFragment;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * <p>
 * 端末追加の更新中ダイアログを表示する処理<br>
 * </p>
 *
 */
public final class ShowUpdatingDialogRunnable implements Runnable {

    public final DeviceSearchFragment owner;

    public ShowUpdatingDialogRunnable(DeviceSearchFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {

        FragmentManager manager = owner.getActivityFragmentManager();
        // 表示中でない場合のみProgressDialogを生成
        if (owner.pendingDialog == null && manager != null
                && null == manager.findFragmentByTag("ADDITIONAL_UPDATING_TAG")) {
            String message = owner.getString(R.string.str_additional_during_update);

            ProgressDialogFragment mUpdatingDialog = ProgressDialogFragment.newInstance(owner.new UpdatingDialogListener(), message,  null, false);
            // The dialog is stored before it is shown, so a second run finds it and creates no
            // duplicate.
            owner.pendingDialog = mUpdatingDialog;

            mUpdatingDialog.showDialog(manager, "ADDITIONAL_UPDATING_TAG");
        }
    }
}
