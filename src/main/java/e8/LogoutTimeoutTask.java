package e8;

import java.util.TimerTask;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.vnc.CNDEVncFragment;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

/**
 * Timer task that closes the session once the fragment has stayed in the background past the
 * logout timeout.
 */
public final class LogoutTimeoutTask extends TimerTask {
    public final CNDEVncFragment fragment;
    public LogoutTimeoutTask(CNDEVncFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public final void run() {
        CNMLACmnLog.outStaticInfo(2, "CNDEVncFragment", "run", "background Timeout");
        // Rechecks logoutTimer and isPaused under the lock, so a return to the foreground that
        // cancelled the timer before this runs cancels the close.
        synchronized (fragment.logoutTimerLock) {
            if (fragment.logoutTimer != null && fragment.isPaused) {
                fragment.isTimedOut = true;
                fragment.isClosing = true;
                fragment.closeVncWithAlert(false);
            }
        }
    }
}
