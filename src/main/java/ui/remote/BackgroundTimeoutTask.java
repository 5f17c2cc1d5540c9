package ui.remote;

import java.util.TimerTask;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

/**
 * Timer task that closes the session once the fragment has stayed in the background past the idle
 * timeout.
 */
public final class BackgroundTimeoutTask extends TimerTask {
    public final VncViewerFragment fragment;
    public BackgroundTimeoutTask(VncViewerFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public final void run() {
        CNMLACmnLog.outStaticInfo(2, "CNDEVncFragment", "run", "background Timeout");
        // Rechecks idleTimer and paused under frameLock, so a return to the foreground or a
        // cleared timer before this runs cancels the close.
        synchronized (this.fragment.frameLock) {
            VncViewerFragment fragment = this.fragment;
            if (fragment.idleTimer != null && fragment.paused) {
                // The flags are set before closeVncWithAlert(false) so that call sees them.
                this.fragment.timedOut = true;
                this.fragment.backPressed = true;
                this.fragment.closeVncWithAlert(false);
            }
        }
    }
}
