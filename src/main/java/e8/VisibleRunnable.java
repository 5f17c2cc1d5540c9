package e8;

import android.view.View;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.vnc.CNDEVncFragment;

/**
 * Shows the hard-key panel and its hide button and hides the show button; the inverse of
 * InvisibleRunnable.
 */
public final class VisibleRunnable implements Runnable {
    public final CNDEVncFragment fragment;
    public VisibleRunnable(CNDEVncFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public final void run() {
        if (fragment.visibleButton != null) {
            fragment.visibleButton.setVisibility(View.INVISIBLE);
        }
        if (fragment.invisibleButton != null) {
            fragment.invisibleButton.setVisibility(View.VISIBLE);
        }
        if (fragment.hardKeyBody != null) {
            fragment.hardKeyBody.setVisibility(View.VISIBLE);
        }
    }
}
