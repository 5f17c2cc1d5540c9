/*
 * Single-choice listener for the quality dialog: it stores the chosen quality, remembers its row,
 * closes the dialog and refreshes the summary.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.IJCopySettingActivity;

public final class QualityClickListener implements DialogInterface.OnClickListener {
    public final IJCopySettingActivity activity;

    public QualityClickListener(IJCopySettingActivity iJCopySettingActivity) {
        this.activity = iJCopySettingActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        IJCopySettingActivity iJCopySettingActivity = this.activity;
        // Reads row i of setting 8. Unlike the paper size and media type listeners, this one
        // leaves ChangeTracker alone.
        iJCopySettingActivity.copyParams.setCopyQuality(iJCopySettingActivity.copySettings.selectByIndex(8, i));
        iJCopySettingActivity.qualityIndex = i;
        dialogInterface.dismiss();
        iJCopySettingActivity.showSummaryList();
    }
}
