package progress;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

/**
 * The progress bar of the BLE search, shared so that the search's tasks can show it; it is shown
 * only while Bluetooth is on.
 */
public final class DeviceHolder {
    @Nullable
    public static ProgressBar sharedProgressBar = null;
    public static boolean bleEnabled = true;

    private DeviceHolder() {
    }

    /** The search stopped: the bar is hidden and may be shown again. */
    public static void reset() {
        bleEnabled = true;
        if (sharedProgressBar != null) {
            sharedProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    /** The search runs: the bar is shown unless Bluetooth is off. */
    public static void showProgress(@Nullable ProgressBar bar) {
        if (bar != null) {
            bar.setVisibility(bleEnabled ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
