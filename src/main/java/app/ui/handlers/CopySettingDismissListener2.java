/*
 * When the settings dialog closes, re-syncs the density selection and its dependent option with
 * the stored copy density, then redraws the summary.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.IJCopySettingActivity;

public final class CopySettingDismissListener2 implements DialogInterface.OnDismissListener {
    public final IJCopySettingActivity activity;

    public CopySettingDismissListener2(IJCopySettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        int density = activity.copyParams.getCopyDensity();
        // Group 6 is selected by the stored density value, and the index it returns is saved as
        // densityIndex.
        activity.densityIndex = activity.copySettings.selectByValue(6, density);

        // Group 7 stays selected at value 1 only while density is 1; any other density clears it.
        if (density == 1) {
            activity.copySettings.selectByValue(7, 1);
        } else {
            activity.copySettings.deselectAll(7);
        }
        activity.showSummaryList();
    }
}
