package progress;

import android.view.View;
import android.widget.ImageView;

/**
 * 進捗表示
 */
public final class Progress {
    private Progress() {
    }

    /**
     * 進捗値 (0-100) に応じて、アニメーション画像の行を上から順に表示する。表示先がなければ何もしない。
     */
    public static void setProgressValue(int value, ImageView[][] grid) {
        if (grid == null) {
            return;
        }
        int shown = (int) Math.ceil(Math.max(0, Math.min(100, value)) * grid.length / 100.0);
        for (int row = 0; row < grid.length; row++) {
            if (grid[row] == null) {
                continue;
            }
            for (ImageView image : grid[row]) {
                if (image != null) {
                    image.setVisibility(row < shown ? View.VISIBLE : View.INVISIBLE);
                }
            }
        }
    }
}
