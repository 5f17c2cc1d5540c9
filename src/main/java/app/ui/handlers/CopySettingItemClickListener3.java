/*
 * Handles a tap in the density list: the tapped row is recorded and selected, and the mode
 * returned by that selection decides whether the secondary list is shown and whether the dialog
 * closes.
 */
package app.ui.handlers;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.IJCopySettingActivity;

public final class CopySettingItemClickListener3 implements AdapterView.OnItemClickListener {
    public final AlertDialog dialog;
    public final IJCopySettingActivity activity;
    public final ListView listView;

    public CopySettingItemClickListener3(IJCopySettingActivity activity, ListView listView, AlertDialog dialog) {
        this.activity = activity;
        this.listView = listView;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long ignored) {
        activity.densityIndex = position;
        int mode = activity.copySettings.selectByIndex(6, position);

        // Mode 1 selects value 1 in group 7 and reveals the list while leaving the dialog open;
        // any other mode clears group 7.
        if (mode == 1) {
            activity.copySettings.selectByValue(7, 1);
            listView.setVisibility(View.VISIBLE);
        } else {
            activity.copySettings.deselectAll(7);
        }

        // Only mode 2 writes the density into the copy parameters and dismisses the dialog; other
        // modes leave copyParams unchanged.
        if (mode == 2) {
            activity.copyParams.setCopyDensity(mode);
            dialog.dismiss();
        }
    }
}
