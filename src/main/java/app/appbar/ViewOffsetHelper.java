package app.appbar;

import android.view.View;

import androidx.core.view.ViewCompat;

/** Utility helper for moving a view. */
public final class ViewOffsetHelper {

    public final View view;

    public int initialTop;
    public int initialLeft;
    public int offset;

    public ViewOffsetHelper(View view) {
        this.view = view;
    }

    public final void applyOffsets() {
        int currentTop = view.getTop();
        // Moves by the difference so the top ends at initialTop + offset wherever it is now, e.g.
        // initialTop 100, top 90 and offset 20 move it by 30.
        int topDy = offset - (currentTop - initialTop);
        ViewCompat.offsetTopAndBottom(view, topDy);

        int currentLeft = view.getLeft();
        // The horizontal target is always initialLeft.
        int leftDy = 0 - (currentLeft - initialLeft);
        ViewCompat.offsetLeftAndRight(view, leftDy);
    }

    /**
     * Set the top and bottom offset for this {@link ViewOffsetHelper}'s view.
     *
     * @param offset the offset in px.
     * @return true if the offset has changed
     */
    public final boolean setOffset(int offset) {
        // An unchanged offset leaves the view where it is and returns false.
        if (this.offset != offset) {
            this.offset = offset;
            applyOffsets();
            return true;
        }
        return false;
    }
}
