package app.device.settings;

import androidx.fragment.app.FragmentManager;

import app.dialog.ProgressDialogFragment;

/** Processing show updating dialog (追加更新中ダイアログの表示処理) */
public final class ShowUpdatingDialogTask implements Runnable {

    /**画面 (fragment) */
    public final DeviceDetailFragment fragment;

    public ShowUpdatingDialogTask(DeviceDetailFragment currentFragment) {
        fragment = currentFragment;
    }

    @Override
    public void run() {
        // Show the progress dialog unless it is already shown (表示済みでなければ進捗ダイアログを表示する)
        FragmentManager fragmentManager = fragment.getActivityFragmentManager();
        // Three guards against a duplicate dialog: the stored reference, a missing fragment
        // manager, and an existing dialog with this tag.
        if (fragment.updatingDialog == null && fragmentManager != null
                && fragmentManager.findFragmentByTag(DeviceDetailFragment.DIALOG_TAG_ADDITIONAL_UPDATE) == null) {

            String message = fragment.getString(2131886489);
            // Show progress dialog (進捗ダイアログを表示する。)
            fragment.updatingDialog = ProgressDialogFragment.newInstance(
                    fragment.new AdditionalUpdateDialogListener(),  // リスナ (The listener)
                    message,    // メッセージ (The message)
                    null,
                    false
            );
            // updatingDialog is assigned before showing, so a second posted task finds it and
            // returns.
            fragment.updatingDialog.showDialog(fragmentManager, DeviceDetailFragment.DIALOG_TAG_ADDITIONAL_UPDATE);
        }
    }
}
