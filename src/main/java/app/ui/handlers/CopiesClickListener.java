/*
 * Single-choice listener for the copies dialog: it stores the copy count, closes the dialog and
 * refreshes the settings summary.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.IJCopySettingActivity;

public final class CopiesClickListener implements DialogInterface.OnClickListener {
    public final IJCopySettingActivity activity;

    public CopiesClickListener(IJCopySettingActivity iJCopySettingActivity) {
        this.activity = iJCopySettingActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        IJCopySettingActivity iJCopySettingActivity = this.activity;
        // Rows start at 0 and copy counts start at 1, so row 0 sets 1 copy and row 4 sets 5. This
        // matches the checked row, which the dialog computes as copies - 1.
        iJCopySettingActivity.copyParams.setCopyCopies(i + 1);
        dialogInterface.dismiss();
        iJCopySettingActivity.showSummaryList();
    }
}
