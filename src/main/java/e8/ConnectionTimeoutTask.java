package e8;

import java.util.TimerTask;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.vnc.CNDEVncFragment;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

/**
 * Runs on a timer thread once the connection has held for its wait. Priority is granted only while
 * the fragment is in the foreground.
 */
public final class ConnectionTimeoutTask extends TimerTask {
    public final CNDEVncFragment fragment;
    public ConnectionTimeoutTask(CNDEVncFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public final void run() {
        if (!fragment.isPaused) {
            CNMLACmnLog.outStaticInfo(2, "CNDEVncFragment", "run", "Get Priority");
            fragment.priorityFlag = true;
        }
    }
}
