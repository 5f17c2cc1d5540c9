/*
 * Applies one stored visibility value, such as View.VISIBLE, to the fragment's key panel
 * container; if that view is null, nothing happens.
 */
package ui.remote;

import android.view.View;

public final class VisibilityRunnable implements Runnable {
    public final VncViewerFragment fragment;
    public final int visibility;
    public VisibilityRunnable(VncViewerFragment fragment, int visibility) {
        this.fragment = fragment;
        this.visibility = visibility;
    }
    @Override
    public final void run() {
        View view = fragment.keyPanelContainer;
        if (view != null) {
            view.setVisibility(visibility);
        }
    }
}
