/*
 * TimeSource task whose unsupported hook asks the print-setting activity to show the dialog with
 * the stored id.
 */
package app.printsetting.dialogs;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.ijprintsetting.IJPrintSettingActivity;

import timeouts.TimeSource;

public final class ShowDialogTask extends TimeSource {
    public final IJPrintSettingActivity activity;
    public final int dialogId;

    public ShowDialogTask(IJPrintSettingActivity activity, int dialogId) {
        super(3);
        this.activity = activity;
        this.dialogId = dialogId;
    }

    @Override
    public final void unsupported() {
        this.activity.showDialog(this.dialogId);
    }
}
