package app.appbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * {@link CoordinatorLayout.Behavior} that lays out its view and then moves it by a vertical offset.
 *
 * @param <V> the type of view
 */
public class ViewOffsetBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {

    /**
     * Created on the first layout; while it is null, getOffset returns 0.
     */
    public ViewOffsetHelper helper;
    /**
     * Applied after the next layout and then cleared; 0 means nothing is pending, so an offset of
     * 0 cannot be queued.
     */
    public int pendingOffset = 0;

    public ViewOffsetBehavior() {
    }

    public ViewOffsetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns the current vertical offset, or 0 before the first layout.
     */
    public final int getOffset() {
        return helper != null ? helper.offset : 0;
    }

    public int getCurrentOffset() {
        return getOffset();
    }

    /**
     * Default placement by the parent; subclasses replace this to position the child themselves.
     */
    public void layoutChild(@NonNull CoordinatorLayout parent, @NonNull V child, int layoutDirection) {
        parent.onLayoutChild(child, layoutDirection);
    }

    @Override
    public boolean onLayoutChild(
            @NonNull CoordinatorLayout parent, @NonNull V child, int layoutDirection) {
        // Let the parent lay it out by default
        layoutChild(parent, child, layoutDirection);
        if (helper == null) {
            helper = new ViewOffsetHelper(child);
        }
        // Record the laid-out position, then re-apply the current offset to it
        helper.initialTop = helper.view.getTop();
        // The layout pass moves the view back, so the new position must be recorded before
        // applyOffsets restores the offset on top of it.
        helper.initialLeft = helper.view.getLeft();
        helper.applyOffsets();
        // Apply any pending offset once and clear it
        if (pendingOffset != 0) {
            helper.setOffset(pendingOffset);
            pendingOffset = 0;
        }
        // Tells the CoordinatorLayout the child was laid out here.
        return true;
    }
}
