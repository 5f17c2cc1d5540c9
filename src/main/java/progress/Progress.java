package progress;

import android.widget.ProgressBar;

/**
 * 進捗表示
 */
public final class Progress {
    private Progress() {
    }

    /**
     * 進捗値 (0-100) を表示する。表示先がなければ何もしない。
     */
    public static void setProgressValue(int value, ProgressBar bar) {
        if (bar != null) {
            bar.setMax(100);
            bar.setProgress(value);
        }
    }
}
