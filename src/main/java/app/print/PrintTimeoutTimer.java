/*
 * A Timer holding one TimeoutTask which, when run, cancels the owner's pending pages, posts a
 * DelayedFailureRunnable to the owner's listener, and then stops the timer. The cancelled flag,
 * set by cancel and by PrintRenderManager.stopTimer, turns any later run into a no-op. The task
 * notifies only while the owner's timer field still refers to this timer.
 */
package app.print;

import app.source.SourceKindResolver;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.BaseProgressFragment;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.DelayedFailureRunnable;

import java.util.Timer;
import java.util.TimerTask;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

/**
 * Print Timeout Timer Class.
 */
public final class PrintTimeoutTimer extends Timer {
    /** Master */
    public final PrintRenderManager owner;
    /** Timer Task */
    public final TimeoutTask timeoutTask;
    /** Timer Stop */
    public boolean cancelled;

    /**
     * Constructor.
     *
     * @param owner Master
     */
    public PrintTimeoutTimer(PrintRenderManager owner) {
        super();
        this.cancelled = false;
        // TimeoutTask is an inner class, so it reads this timer's cancelled flag and owner
        // directly.
        this.timeoutTask = new TimeoutTask();
        this.owner = owner;
    }

    /**
     * Cancel Timer.
     */
    @Override
    public final void cancel() {
        this.cancelled = true;
        super.cancel();
    }

    /**
     * TimerTask class for time out.
     */
    public final class TimeoutTask extends TimerTask {
        /**
         * Constructor
         */
        TimeoutTask() {
            super();
        }

        /**
         * Run timer.
         */
        @Override
        public final void run() {
            // This message is logged on every run, including runs that were cancelled.
            CNMLACmnLog.outObjectInfo(2, this, "TimerTask", "Time up! :600000");
            if (!cancelled) {
                PrintRenderManager manager = owner;
                if (manager != null) {
                    PrintTimeoutTimer managerTimer = manager.timer;
                    // A timer that was replaced or cleared in the manager only stops itself; only
                    // the current one cancels pages and notifies the listener.
                    if (managerTimer != null && managerTimer == PrintTimeoutTimer.this) {
                        // sourceKind is read before cancelPendingPages, whose stopTimer call
                        // cancels this timer and clears manager.timer.
                        int sourceKind = SourceKindResolver.sourceKind(manager.previewSource);
                        manager.cancelPendingPages();

                        // Timeout Callback
                        BaseProgressFragment listener = manager.listener;
                        if (listener != null) {
                            listener.mainHandler.post(new DelayedFailureRunnable(listener, sourceKind));
                        }
                    }
                    // This stop runs even when the timer is no longer the manager's, so this run
                    // is the timer's last.
                    PrintTimeoutTimer timer = PrintTimeoutTimer.this;
                    CNMLACmnLog.outObjectInfo(2, timer, "stop", "Timer stop");
                    timer.cancelled = true;
                    timer.cancel();
                }
            }
        }
    }
}
