package e8;

import android.view.View;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.vnc.CNDEVncFragment;

/**
 * Hides the hard-key panel and its hide button and shows the button that brings it back.
 */
public final class InvisibleRunnable implements Runnable {
    public final CNDEVncFragment fragment;
    public InvisibleRunnable(CNDEVncFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public final void run() {
        if (fragment.visibleButton != null) {
            fragment.visibleButton.setVisibility(View.VISIBLE);
        }
        if (fragment.invisibleButton != null) {
            fragment.invisibleButton.setVisibility(View.INVISIBLE);
        }
        if (fragment.hardKeyBody != null) {
            fragment.hardKeyBody.setVisibility(View.INVISIBLE);
        }
    }
}
