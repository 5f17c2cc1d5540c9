/*
 * Opens the dialog for whichever copy setting row was tapped, keyed by the row id. Copies, paper
 * size, media type and quality use plain single-choice dialogs. Each preselects the current
 * setting, and its listener writes the choice back. Magnification and intensity inflate custom
 * layouts with two lists: one list picks the mode, which decides which detail control is visible,
 * and the other control sets the detail value. Each branch logs a screen view before it builds its
 * dialog.
 */
package app.ui.handlers;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.analytics.AnalyticsLogger;
import app.dialog.AlertDialogBuilder;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.IJCopySettingActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.MagnificationItemClickListener;

public final class CopySettingItemClickListener2 implements AdapterView.OnItemClickListener {
    public final IJCopySettingActivity activity;

    public CopySettingItemClickListener2(IJCopySettingActivity iJCopySettingActivity) {
        this.activity = iJCopySettingActivity;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        // Only the single-choice branches set create. The magnification and intensity branches
        // show their own dialogs and leave it null, so nothing is shown twice.
        AlertDialog create = null;
        int i2;
        // The row id, not the position, picks the setting; ids outside 0 to 5 open no dialog at
        // all.
        int i3 = (int) j;
        int i4 = IJCopySettingActivity.sharedFlag;
        IJCopySettingActivity iJCopySettingActivity = this.activity;
        iJCopySettingActivity.getClass();
        switch (i3) {
            case 0:
                AnalyticsLogger.logScreenView("CopySettingsCopies");
                IJCopySettingActivity.SettingAdapter buildSettingAdapter = iJCopySettingActivity.buildSettingAdapter(i3);
                // The checked row is copies - 1, which matches CopiesClickListener's i + 1; with 3
                // copies, row 2 is checked.
                create = new AlertDialogBuilder(iJCopySettingActivity).setSingleChoiceItems(buildSettingAdapter, iJCopySettingActivity.copyParams.getCopyCopies() - 1, new CopiesClickListener(iJCopySettingActivity)).setNegativeButton(R.string.dialog_cancel, null).create();
                create.getListView().setOverScrollMode(2);
                break;
            case 1:
                AnalyticsLogger.logScreenView("CopySettingsPaperSize");
                IJCopySettingActivity.SettingAdapter buildSettingAdapter2 = iJCopySettingActivity.buildSettingAdapter(i3);
                create = new AlertDialogBuilder(iJCopySettingActivity).setSingleChoiceItems(buildSettingAdapter2, iJCopySettingActivity.paperSizeIndex, new PaperSizeClickListener(iJCopySettingActivity)).setNegativeButton(R.string.dialog_cancel, null).create();
                create.getListView().setOverScrollMode(2);
                break;
            case 2:
                AnalyticsLogger.logScreenView("CopySettingsMediaType");
                IJCopySettingActivity.SettingAdapter buildSettingAdapter3 = iJCopySettingActivity.buildSettingAdapter(i3);
                create = new AlertDialogBuilder(iJCopySettingActivity).setSingleChoiceItems(buildSettingAdapter3, iJCopySettingActivity.paperTypeIndex, new MediaTypeClickListener(iJCopySettingActivity)).setNegativeButton(R.string.dialog_cancel, null).create();
                create.getListView().setOverScrollMode(2);
                break;
            case 3:
                AnalyticsLogger.logScreenView("CopySettingsMagnification");
                // Magnification dialog: list_view2 picks the mode, listView is checked at
                // fixedMagnificationIndex, and the linear layout with its edit text holds a manual
                // value.
                View inflate = iJCopySettingActivity.getLayoutInflater().inflate(R.layout.view_copy_setting_item_click_listener2_0d6, null);
                ListView listView = (ListView) inflate.findViewById(R.id.list_view_222);
                LinearLayout linearLayout = (LinearLayout) inflate.findViewById(R.id.linear_layout);
                EditText editText = (EditText) inflate.findViewById(R.id.edit_text);
                listView.setOverScrollMode(2);
                // The dialog is created before its lists are wired so the item listeners can be
                // handed it. Its positive button reads the edit text through
                // CopyMagnificationClickListener.
                AlertDialog create2 = new AlertDialogBuilder(iJCopySettingActivity).setPositiveButton(R.string.dialog_ok, new CopyMagnificationClickListener(iJCopySettingActivity, editText)).setNegativeButton(R.string.dialog_cancel, null).create();
                listView.setChoiceMode(1);
                listView.setOnItemClickListener(new CopyMagnificationItemClickListener(iJCopySettingActivity, create2));
                listView.setAdapter(iJCopySettingActivity.buildSettingAdapter(6));
                listView.setItemChecked(iJCopySettingActivity.fixedMagnificationIndex, true);
                // Mode 2 shows listView and mode 1 shows the manual entry; any other mode hides
                // both and leaves only the mode list.
                listView.setVisibility(iJCopySettingActivity.copyParams.getCopyMagnification() == 2 ? View.VISIBLE : View.GONE);
                linearLayout.setVisibility(iJCopySettingActivity.copyParams.getCopyMagnification() == 1 ? View.VISIBLE : View.GONE);
                // The edit text starts with the current manual magnification, and the label below
                // it is formatted with 25 and 400 as arguments.
                editText.setText(String.valueOf(iJCopySettingActivity.copyParams.getCopyManualMagnification()));
                ((TextView) inflate.findViewById(R.id.copy_setting_item_click_listener2_on_item_click)).setText(iJCopySettingActivity.getString(R.string.copy_setting_item_click_listener2_text, 25, 400));
                ListView listView2 = (ListView) inflate.findViewById(R.id.list_view2);
                listView2.setOverScrollMode(2);
                listView2.setAdapter(iJCopySettingActivity.buildSettingAdapter(3));
                listView2.setChoiceMode(1);
                listView2.setItemChecked(iJCopySettingActivity.magnificationIndex, true);
                listView2.setOnItemClickListener(new MagnificationItemClickListener(iJCopySettingActivity, create2, linearLayout, editText, listView));
                // The layout is set with zero spacing on all four sides.
                create2.setView(inflate, 0, 0, 0, 0);
                create2.setOnDismissListener(new CopySettingDismissListener(iJCopySettingActivity));
                create2.setOnShowListener(new CopySettingShowListener(iJCopySettingActivity, create2));
                create2.show();
                break;
            case 4:
                AnalyticsLogger.logScreenView("CopySettingsIntensity");
                // Intensity dialog: listView4 picks the density mode, and listView3 lists the
                // manual levels.
                View inflate2 = iJCopySettingActivity.getLayoutInflater().inflate(R.layout.view_copy_setting_item_click_listener2, null);
                AlertDialog create3 = new AlertDialogBuilder(iJCopySettingActivity).setNegativeButton(R.string.dialog_cancel, null).create();
                IJCopySettingActivity.SettingAdapter settingAdapter = new IJCopySettingActivity.SettingAdapter(iJCopySettingActivity);
                int copyManualDensity = iJCopySettingActivity.copyParams.getCopyManualDensity();
                // Builds nine rows for levels -4 to 4 and marks the one equal to the current
                // manual density; a value outside that range marks none.
                for (int i5 = -4; i5 <= 4; i5++) {
                    settingAdapter.addItem(String.valueOf(i5), true, i5 == copyManualDensity);
                }
                ListView listView3 = (ListView) inflate2.findViewById(R.id.list_view3);
                listView3.setOverScrollMode(2);
                listView3.setAdapter(settingAdapter);
                listView3.setChoiceMode(1);
                // The row index is level + 4, so level -4 is row 0 and level 2 is row 6.
                // DensityItemClickListener reverses this with i - 4.
                listView3.setItemChecked(iJCopySettingActivity.copyParams.getCopyManualDensity() - -4, true);
                listView3.setOnItemClickListener(new DensityItemClickListener(iJCopySettingActivity, create3));
                // The level list's visibility depends only on whether getCopyDensity() returns 1.
                if (iJCopySettingActivity.copyParams.getCopyDensity() == 1) {
                    i2 = 0;
                } else {
                    i2 = 8;
                }
                listView3.setVisibility(i2);
                ListView listView4 = (ListView) inflate2.findViewById(R.id.list_view4);
                listView4.setOverScrollMode(2);
                listView4.setAdapter(iJCopySettingActivity.buildSettingAdapter(4));
                listView4.setChoiceMode(1);
                listView4.setItemChecked(iJCopySettingActivity.densityIndex, true);
                listView4.setOnItemClickListener(new CopySettingItemClickListener3(iJCopySettingActivity, listView3, create3));
                create3.setView(inflate2, 0, 0, 0, 0);
                create3.setOnDismissListener(new CopySettingDismissListener2(iJCopySettingActivity));
                create3.show();
                break;
            case 5:
                AnalyticsLogger.logScreenView("CopySettingsQuality");
                IJCopySettingActivity.SettingAdapter buildSettingAdapter4 = iJCopySettingActivity.buildSettingAdapter(i3);
                // Unlike the other single-choice dialogs, this branch leaves the list's
                // over-scroll mode unchanged.
                create = new AlertDialogBuilder(iJCopySettingActivity).setSingleChoiceItems(buildSettingAdapter4, iJCopySettingActivity.qualityIndex, new QualityClickListener(iJCopySettingActivity)).setNegativeButton(R.string.dialog_cancel, null).create();
                break;
        }
        if (create != null) {
            create.show();
        }
    }
}
