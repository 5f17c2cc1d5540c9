package viewtree;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Walks a view tree.
 */
public final class ViewTreeUtil {

    private ViewTreeUtil() {
    }

    /** Adds every TextView under group to textViews, depth first in child order. */
    public static void collectTextViews(ViewGroup group, List<TextView> textViews) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                textViews.add((TextView) child);
            } else if (child instanceof ViewGroup) {
                collectTextViews((ViewGroup) child, textViews);
            }
        }
    }
}
