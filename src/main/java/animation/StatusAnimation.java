package animation;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * The progress images of a print status panel: rows of images that are found by id and animated
 * together.
 */
public final class StatusAnimation {
    private StatusAnimation() {
    }

    /** Fills row with the parent's image views of the given ids, in order. */
    public static void bindRow(ImageView[] row, View parent, int... ids) {
        for (int i = 0; i < row.length && i < ids.length; i++) {
            row[i] = (ImageView) parent.findViewById(ids[i]);
        }
    }

    /** Gives every image of the grid the animation. */
    public static void setAnimation(ImageView[][] grid, Animation animation) {
        if (grid == null) {
            return;
        }
        for (ImageView[] row : grid) {
            if (row == null) {
                continue;
            }
            for (ImageView image : row) {
                if (image != null) {
                    image.setAnimation(animation);
                }
            }
        }
    }
}
