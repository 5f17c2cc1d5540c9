/*
 * Show listener that resets a DialogManager's options dialog each time it appears. It sets the
 * title from DialogManager.lastTitle, clears lastMessage and the page input, and picks a radio
 * button from owner.unusedFlag. Views are looked up in owner.confirmDialog, which must be the
 * dialog being shown.
 */
package app.dialog3;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

public final class OptionsShowListener implements DialogInterface.OnShowListener {

    @NonNull
    public final DialogManager owner;

    public OptionsShowListener(@NonNull DialogManager owner) {
        this.owner = owner;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public final void onShow(DialogInterface dialogInterface) {
        TextView rangeView = this.owner.confirmDialog.findViewById(R.id.dialog_range_show);
        EditText imgNum = this.owner.confirmDialog.findViewById(R.id.page_input);
        RadioGroup imgRGroup = this.owner.confirmDialog.findViewById(R.id.radiogroup_custom);
        TextView oprionModeView = this.owner.confirmDialog.findViewById(R.id.dialog_title);
        oprionModeView.setText(DialogManager.lastTitle);
        DialogManager.lastMessage = "";
        // Clearing on every show keeps a page entry from an earlier showing from carrying over.
        imgNum.setText("");
        if (!this.owner.unusedFlag) {
            imgRGroup.check(R.id.radiobutton_all);
            // When the flag is false, the all-pages button is checked and the range views are
            // hidden. INVISIBLE keeps their layout space, so the dialog keeps the same size in
            // both modes.
            rangeView.setVisibility(View.INVISIBLE);
            imgNum.setVisibility(View.INVISIBLE);
            imgNum.setEnabled(false);
        } else {
            // When the flag is true, the custom button is checked and the range label and input
            // are shown and editable.
            imgRGroup.check(R.id.radiobutton_custom);
            rangeView.setVisibility(View.VISIBLE);
            imgNum.setVisibility(View.VISIBLE);
            imgNum.setEnabled(true);
        }
    }
}
