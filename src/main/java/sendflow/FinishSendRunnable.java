package sendflow;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.provideaddress.CNDEProvideAddressFragment;

/**
 * Posted when a send ends and whenever a result dialog of the provide-address screen appears.
 * run does nothing, as in the older copy of the screen (app/provideaddress/ReferenceRunnable);
 * the instance only holds the screen.
 */
public final class FinishSendRunnable implements Runnable {
    public final CNDEProvideAddressFragment owner;

    public FinishSendRunnable(CNDEProvideAddressFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Nothing to do.
    }
}
