/*
 * Shows the VNC fragment's overlay: it hides the menu button and shows the close button and the
 * screen layout. Any of these views that is null is skipped.
 */
package ui.remote;

import android.view.View;

public final class ShowLayoutRunnable implements Runnable {
    public final VncViewerFragment fragment;
    public ShowLayoutRunnable(VncViewerFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public final void run() {
        VncViewerFragment fragment = this.fragment;
        View view = fragment.menuButton;
        if (view != null) {
            view.setVisibility(View.INVISIBLE);
        }
        View view2 = fragment.closeButton;
        if (view2 != null) {
            view2.setVisibility(View.VISIBLE);
        }
        View view3 = fragment.screenLayout;
        if (view3 != null) {
            view3.setVisibility(View.VISIBLE);
        }
    }
}
