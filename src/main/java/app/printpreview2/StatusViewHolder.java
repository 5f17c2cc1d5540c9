package app.printpreview2;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The print-preview status area's views that the status controllers drive. Views a layout lacks
 * stay null; the controllers check the optional ones before use.
 */
public final class StatusViewHolder {
    public View frameTop;
    public View frameLeft;
    public View frameMiddle;
    public View frameRight;
    public View middleLayout;
    public LinearLayout bottomLayout;
    public TextView bottomText;
    public TextView bottomSubText;
    public TextView bottomNote;
    public TextView bottomHint;
    public ProgressBar iconGrid;
    public LinearLayout summaryLayout;
    public TextView summaryLabel;
    public TextView summaryText;
    public ProgressBar summaryGrid;

    /**
     * Lets a screen reader read the status texts only while no state is shown over them.
     */
    public final void setTextAccessibility(boolean enabled) {
        int mode = enabled ? View.IMPORTANT_FOR_ACCESSIBILITY_YES
                : View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS;
        for (View text : new View[]{bottomText, bottomSubText, summaryLabel, summaryText}) {
            if (text != null) {
                text.setImportantForAccessibility(mode);
            }
        }
    }
}
