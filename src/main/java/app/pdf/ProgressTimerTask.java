/*
 * Ticks every 2.5 s between the end of upload and the first download callback. Each tick raises
 * progress by one point while the result stays at or below 49, and prompts the upload listener to
 * redraw.
 */
package app.pdf;

import java.util.TimerTask;

public final class ProgressTimerTask extends TimerTask {
    public final ConversionSession session;

    public ProgressTimerTask(ConversionSession session) {
        this.session = session;
    }

    @Override
    public final void run() {
        ConversionSession s = session;
        double progress = s.progress + 1.0;
        if (progress <= 49) {
            s.progress = progress;
        }
        if (s.uploadStatusListener != null) {
            s.uploadStatusListener.onStatus(0, "", false);
        }
    }
}
