/*
 * Keeps a TextView enabled only while at least one check box in the DialogFactory's checkBoxes
 * list is checked. Each change rescans the whole list, so the button that fired the event is not
 * used directly.
 */
package app.dialog3;

import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;

public final
class CheckBoxEnabler implements CompoundButton.OnCheckedChangeListener {
    private final DialogFactory group;
    private final TextView target;

    public CheckBoxEnabler(DialogFactory group, TextView target) {
        this.group = group;
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        boolean mAnyChecked = false;
        ArrayList<CheckBox> checkBoxes = this.group.checkBoxes;
        // A null list leaves mAnyChecked false, so the target is disabled; otherwise the scan
        // stops at the first checked box.
        if (checkBoxes != null) {
            for(int i = 0; i < this.group.checkBoxes.size(); ++i) {
                if (this.group.checkBoxes.get(i).isChecked()) {
                    mAnyChecked = true;
                    break;
                }
            }
        }
        this.target.setEnabled(mAnyChecked);
    }
}
