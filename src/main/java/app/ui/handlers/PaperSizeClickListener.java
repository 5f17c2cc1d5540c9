/*
 * Single-choice listener for the paper size dialog. It stores the size for row i, remembers the
 * row for the next opening, closes the dialog, refreshes the summary and raises the static
 * ChangeTracker flag.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import app.presenter.CopySettingsHelper;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.IJCopySettingActivity;
import tracker.ChangeTracker;

public final class PaperSizeClickListener implements DialogInterface.OnClickListener {
    public final IJCopySettingActivity activity;

    public PaperSizeClickListener(IJCopySettingActivity iJCopySettingActivity) {
        this.activity = iJCopySettingActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        IJCopySettingActivity iJCopySettingActivity = this.activity;
        // Id 1 matches the id used to build the paper size adapter, so row i maps to the entry
        // that was listed.
        iJCopySettingActivity.copyParams.setCopyPaperSize(iJCopySettingActivity.copySettings.selectByIndex(1, i));
        iJCopySettingActivity.paperSizeIndex = i;
        dialogInterface.dismiss();
        iJCopySettingActivity.showSummaryList();
        CopySettingsHelper copySettingsHelper = iJCopySettingActivity.configHolder.settingsHelper;
        copySettingsHelper.getClass();
        copySettingsHelper.settingsProvider.getClass();
        // This sets the shared static flag, and nothing in this listener clears it.
        ChangeTracker.changed = true;
    }
}
