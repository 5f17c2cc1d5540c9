package fragmenthelper;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.top.CNDEUrlShareFragment;

/** Shows the URL share error dialog once the delay after launch has passed. */
public final class DelayedErrorRunnable implements Runnable {
    public final CNDEUrlShareFragment fragment;
    public final String tag;
    public final int message;
    public final int firstButton;
    public final int secondButton;

    public DelayedErrorRunnable(CNDEUrlShareFragment fragment, String tag, int message, int firstButton,
            int secondButton) {
        this.fragment = fragment;
        this.tag = tag;
        this.message = message;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
    }

    @Override
    public void run() {
        fragment.showErrorDialog(tag, message, firstButton, secondButton);
    }
}
