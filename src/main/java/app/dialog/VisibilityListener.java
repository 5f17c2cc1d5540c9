/*
 * Shows the given layout while the watched button is checked and sets it to GONE when unchecked,
 * so the hidden layout takes no space; a null layout makes each change do nothing.
 */
package app.dialog;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

public final class VisibilityListener implements CompoundButton.OnCheckedChangeListener {
    public final LinearLayout layout;

    public VisibilityListener(LinearLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int visibility = (isChecked) ? View.VISIBLE : View.GONE;
        if (layout != null) {
            layout.setVisibility(visibility);
        }
    }
}
