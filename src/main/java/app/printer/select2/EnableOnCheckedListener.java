/*
 * Mirrors a compound button's checked state onto a target view's enabled state; a null target
 * makes every change a no-op.
 */
package app.printer.select2;

import android.view.View;
import android.widget.CompoundButton;

public final class EnableOnCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final View target;

    public EnableOnCheckedListener(View target) {
        this.target = target;
    }

    /**
     * Checking enables the target and unchecking disables it.
     */
    @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        View newView = this.target;
        if (newView != null) {
            if (isChecked) {
                newView.setEnabled(true);
            } else {
                newView.setEnabled(false);
            }
        }
    }
}
