package e8;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.vnc.CNDEVncFragment;

/**
 * Shows the wait overlay while the session reconnects; the new connection hides it again.
 */
public final class ReconnectRunnable implements Runnable {
    public final CNDEVncFragment fragment;
    public ReconnectRunnable(CNDEVncFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public final void run() {
        fragment.settingViewWait(0);
    }
}
