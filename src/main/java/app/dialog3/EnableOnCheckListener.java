/*
 * Keeps the target TextView's enabled state equal to the checkbox, enabling it when checked and
 * disabling it when unchecked.
 */
package app.dialog3;

import android.widget.CompoundButton;
import android.widget.TextView;

public final class EnableOnCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final TextView target;

    public EnableOnCheckListener(TextView target) {
        this.target = target;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        this.target.setEnabled(checked);
    }
}
