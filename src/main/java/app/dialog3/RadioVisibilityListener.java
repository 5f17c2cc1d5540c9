/*
 * Shows and enables a label and an input field only while one particular radio button is checked,
 * and hides them for any other choice. Each change also copies the choice into the owner's
 * unusedFlag: true for that button, false otherwise.
 */
package app.dialog3;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

public final
class RadioVisibilityListener implements RadioGroup.OnCheckedChangeListener {
    private final DialogManager owner;
    private final TextView label;
    private final EditText input;

    public RadioVisibilityListener(DialogManager owner, TextView label, EditText input) {
        this.owner = owner;
        this.label = label;
        this.input = input;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        View viewColor = this.label;
        View viewTime = this.input;
        if (R.id.radio_visibility_listener_on_checked_changed == checkedId) {
            viewColor.setVisibility(View.VISIBLE);
            viewTime.setVisibility(View.VISIBLE);
            viewTime.setEnabled(true);
            this.owner.unusedFlag = true;
        } else {
            // INVISIBLE rather than GONE keeps the hidden views' space, so the layout does not
            // shift when the choice changes. Disabling the input keeps it from taking edits while
            // hidden.
            viewColor.setVisibility(View.INVISIBLE);
            viewTime.setVisibility(View.INVISIBLE);
            viewTime.setEnabled(false);
            this.owner.unusedFlag = false;
        }

    }
}
