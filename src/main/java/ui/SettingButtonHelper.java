package ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Sets up a button made of a layout that holds an icon and a label.
 */
public final class SettingButtonHelper {

    public static void setUp(LinearLayout layout, int iconRes, int backgroundRes, int textRes,
                             View.OnClickListener listener) {
        layout.setBackgroundResource(backgroundRes);
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof ImageView) {
                ((ImageView) child).setImageResource(iconRes);
            } else if (child instanceof TextView) {
                ((TextView) child).setText(textRes);
            }
        }
        layout.setOnClickListener(listener);
    }
}
