/*
 * Hides the VNC fragment's overlay: it shows the menu button and hides the close button and the
 * screen layout. Any of these views that is null is skipped.
 */
package ui.remote;

import android.view.View;

public final class HideLayoutRunnable implements Runnable {
    public final VncViewerFragment fragment;
    public HideLayoutRunnable(VncViewerFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public final void run() {
        VncViewerFragment fragment = this.fragment;
        View view = fragment.menuButton;
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
        View view2 = fragment.closeButton;
        if (view2 != null) {
            view2.setVisibility(View.INVISIBLE);
        }
        View view3 = fragment.screenLayout;
        if (view3 != null) {
            view3.setVisibility(View.INVISIBLE);
        }
    }
}
