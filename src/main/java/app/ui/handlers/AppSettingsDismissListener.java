/*
 * Dialog button handler that only closes the dialog it is attached to, whatever button index it
 * receives.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.AppSettingsActivity;

public final class AppSettingsDismissListener implements DialogInterface.OnClickListener {
    public AppSettingsDismissListener() { }
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) { int unused = AppSettingsActivity.DEFAULT_MODE; dialogInterface.dismiss(); }
}
