/*
 * Periodic check run by ProgressTimer. Once more than timeoutMillis has passed since the last
 * attachListener, it sends the message to the current listener and cancels the timer, so the
 * report goes out at most once per timer.
 */
package app.pdf;

import java.util.TimerTask;

public final class TimeoutCheckTask extends TimerTask {
    public final ConversionSession.ProgressTimer timer;
    public final String message;

    public TimeoutCheckTask(ConversionSession.ProgressTimer timer, String message) {
        this.timer = timer;
        this.message = message;
    }

    @Override
    public final void run() {
        long now = System.currentTimeMillis();
        ConversionSession.ProgressTimer t = timer;
        // For example, with a 30000 ms limit and the last attachListener 31 s ago, the next 2 s
        // tick fires.
        if (now - t.lastUpdateTime > t.timeoutMillis) {
            if (t.listener != null && message != null) {
                t.listener.onStatus(0, message, false);
            }
            if (t.timer != null) {
                t.timer.cancel();
            }
        }
    }
}
