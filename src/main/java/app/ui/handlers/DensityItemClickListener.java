/*
 * Item listener for the manual intensity list: it stores the density mode and the chosen level,
 * then closes the dialog.
 */
package app.ui.handlers;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.IJCopySettingActivity;

public final class DensityItemClickListener implements AdapterView.OnItemClickListener {
    public final IJCopySettingActivity activity;
    public final AlertDialog dialog;

    public DensityItemClickListener(IJCopySettingActivity iJCopySettingActivity, AlertDialog alertDialog) {
        this.activity = iJCopySettingActivity;
        this.dialog = alertDialog;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        IJCopySettingActivity iJCopySettingActivity = this.activity;
        // The mode is read from the settings at the activity's saved densityIndex, not taken from
        // this click.
        iJCopySettingActivity.copyParams.setCopyDensity(iJCopySettingActivity.copySettings.selectByIndex(6, iJCopySettingActivity.densityIndex));
        // Reverses the row mapping used to build the list: row 0 becomes -4, row 4 becomes 0 and
        // row 8 becomes 4.
        iJCopySettingActivity.copyParams.setCopyManualDensity(i - 4);
        this.dialog.dismiss();
    }
}
