/*
 * Single-choice listener for the media type dialog. It stores the paper type for row i, remembers
 * the row for the next opening, closes the dialog, refreshes the summary and raises the static
 * ChangeTracker flag.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import app.presenter.CopySettingsHelper;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.IJCopySettingActivity;
import tracker.ChangeTracker;

public final class MediaTypeClickListener implements DialogInterface.OnClickListener {
    public final IJCopySettingActivity activity;

    public MediaTypeClickListener(IJCopySettingActivity iJCopySettingActivity) {
        this.activity = iJCopySettingActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        IJCopySettingActivity iJCopySettingActivity = this.activity;
        // selectByIndex(2, i) reads row i of setting 2, the same id the dialog's adapter was built
        // with, so the stored value matches the row that was tapped.
        iJCopySettingActivity.copyParams.setCopyPaperType(iJCopySettingActivity.copySettings.selectByIndex(2, i));
        iJCopySettingActivity.paperTypeIndex = i;
        dialogInterface.dismiss();
        iJCopySettingActivity.showSummaryList();
        CopySettingsHelper copySettingsHelper = iJCopySettingActivity.configHolder.settingsHelper;
        copySettingsHelper.getClass();
        // These getClass() calls only dereference the helper and its provider, so a null fails
        // before the flag is set.
        copySettingsHelper.settingsProvider.getClass();
        ChangeTracker.changed = true;
    }
}
