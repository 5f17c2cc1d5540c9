/*
 * Runnable posted to the main looper that applies a visibility value to the fragment's search
 * progress bar, and does nothing once onDestroy has cleared that view.
 */
package cpb.jp.co.canon.oip.android.cms.ui.fragment.selectdevice;

/**
 * プログレス表示切替.
 */
public class ProgressVisibilityUpdater implements Runnable {
    private final CNDESelectDeviceFragment fragment;
    private final int visibility;
    public ProgressVisibilityUpdater(CNDESelectDeviceFragment fragment, int visibility) {
        this.fragment = fragment; this.visibility = visibility;
    }
    @Override
    public void run() {
        if (fragment.searchProgress != null) {
            fragment.searchProgress.setVisibility(visibility);
        }
    }
}
