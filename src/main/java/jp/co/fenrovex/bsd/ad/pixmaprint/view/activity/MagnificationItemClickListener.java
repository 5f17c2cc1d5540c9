/*
 * Reacts to a choice in the copy magnification list. The clicked index is selected in copySettings
 * group 3, and the returned type decides which extra controls are visible. Type 1 shows the custom
 * input container and the OK button. Type 2 shows the fixed-magnification list. Type 3 stores the
 * type and closes the dialog at once. For any other type the conflicts are recomputed, and for
 * type 2 the fixed list is rebuilt with its remembered entry checked.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import android.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import jp.co.fenrovex.bsd.ad.sdk.extension.clss.CLSS_Exception;

public final class MagnificationItemClickListener implements AdapterView.OnItemClickListener {
    public final IJCopySettingActivity activity;
    public final AlertDialog dialog;
    public final LinearLayout container;
    public final EditText input;
    public final ListView list;

    public MagnificationItemClickListener(IJCopySettingActivity activity, AlertDialog dialog, LinearLayout container, EditText input, ListView list) {
        this.activity = activity;
        this.dialog = dialog;
        this.container = container;
        this.input = input;
        this.list = list;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        activity.magnificationIndex = i;
        int magnificationType = this.activity.copySettings.selectByIndex(3, i);
        // -1 is BUTTON_POSITIVE, and visibility 0 is VISIBLE while 8 is GONE, so the OK button
        // appears only for type 1.
        this.dialog.getButton(-1).setVisibility(magnificationType == 1 ? 0 : 8);
        if (magnificationType == 1) {
            this.activity.copySettings.selectByValue(5, 1);
            this.container.setVisibility(View.VISIBLE);
        } else {
            this.activity.copySettings.deselectAll(5);
            this.container.setVisibility(View.GONE);
            ((InputMethodManager) this.activity.getSystemService("input_method")).hideSoftInputFromWindow(this.input.getWindowToken(), 0);
        }
        if (magnificationType == 2) {
            // This selects the entry matching the stored fixed magnification and keeps its index.
            // The index is used to re-check the list after the adapter is replaced further down.
            this.activity.fixedMagnificationIndex = this.activity.copySettings.selectByValue(4, this.activity.copyParams.getCopyFixMagnification());
            this.list.setVisibility(View.VISIBLE);
        } else {
            this.activity.copySettings.deselectAll(4);
            this.list.setVisibility(View.GONE);
        }
        // Type 3 returns before the conflict update, so neither updateConflicts nor the list
        // rebuild runs for it. For every other type the dialog stays open.
        if (magnificationType == 3) {
            this.activity.copyParams.setCopyMagnification(magnificationType);
            this.dialog.dismiss();
            return;
        }
        try {
            // A failed conflict update is swallowed, and the list rebuild below still runs.
            this.activity.getCopySettings.updateConflicts(this.activity.copySettings);
        } catch (CLSS_Exception ex) {
            ex.toString();
        }
        if (magnificationType == 2) {
            // A fresh adapter carries no checked state, so the index saved above is applied again.
            this.list.setAdapter(this.activity.buildSettingAdapter(6));
            this.list.setItemChecked(this.activity.fixedMagnificationIndex, true);
        }
    }
}
