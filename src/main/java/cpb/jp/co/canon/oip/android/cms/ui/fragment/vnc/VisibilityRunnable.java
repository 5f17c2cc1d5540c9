/*
 * Sets the fragment's wait layout to the stored visibility when run; settingViewWait posts it to
 * the main handler so the change happens on the UI thread.
 */
package cpb.jp.co.canon.oip.android.cms.ui.fragment.vnc;

public class VisibilityRunnable implements Runnable {
    public final CNDEVncFragment fragment;
    public final int visibility;

    public VisibilityRunnable(CNDEVncFragment fragment, int i) {
        this.fragment = fragment;
        this.visibility = i;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.fragment.waitLayout.setVisibility(this.visibility);
    }
}
