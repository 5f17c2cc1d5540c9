package topscreen;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.top.CNDETopFragment;

/** Shows the top screen's message alert once the delay after launch has passed. */
public final class DelayedAlertRunnable implements Runnable {
    public final CNDETopFragment fragment;
    public final String tag;
    public final String message;

    public DelayedAlertRunnable(CNDETopFragment fragment, String tag, String message) {
        this.fragment = fragment;
        this.tag = tag;
        this.message = message;
    }

    @Override
    public void run() {
        fragment.showMessageAlert(tag, message);
    }
}
