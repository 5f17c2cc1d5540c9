/*
 * Timer task that sets the fragment's priorityFlag and logs it, but only while the fragment is not
 * paused; a paused fragment leaves the flag unchanged.
 */
package ui.remote;

import java.util.TimerTask;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

public final class PriorityTask extends TimerTask {
    public final VncViewerFragment fragment;
    public PriorityTask(VncViewerFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public final void run() {
        if (!fragment.paused) {
            CNMLACmnLog.outStaticInfo(2, "CNDEVncFragment", "run", "Get Priority");
            fragment.priorityFlag = true;
        }
    }
}
