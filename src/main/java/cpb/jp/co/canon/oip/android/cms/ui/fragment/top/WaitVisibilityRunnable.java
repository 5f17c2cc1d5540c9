/*
 * Sets the fragment's wait overlay to the stored visibility when run on the main thread by
 * setWaitVisibility, and does nothing if the overlay view was never found.
 */
package cpb.jp.co.canon.oip.android.cms.ui.fragment.top;

import android.view.ViewGroup;

public class WaitVisibilityRunnable implements Runnable {
    public final CNDEOtherFunctionsFragment fragment;
    public final int visibility;

    public WaitVisibilityRunnable(CNDEOtherFunctionsFragment fragment, int visibility) {
        this.fragment = fragment;
        this.visibility = visibility;
    }

    @Override
    public void run() {
        ViewGroup waitView = fragment.waitView;
        if (waitView != null) {
            waitView.setVisibility(visibility);
        }
    }
}
