package preview;

import java.util.Timer;
import java.util.TimerTask;

import previewdata.PreviewData;

/**
 * Releases the preview job when it is left paused: its task cancels the job that is still the
 * manager's current one.
 */
public final class RenderingTimer extends Timer {

    public final PreviewManager owner;
    public final TimerTask task;

    public RenderingTimer(PreviewManager owner) {
        this.owner = owner;
        this.task = new TimerTask() {
            @Override
            public void run() {
                synchronized (RenderingTimer.this) {
                    if (RenderingTimer.this.owner.timer == RenderingTimer.this) {
                        PreviewData data = RenderingTimer.this.owner.previewData;
                        if (data != null) {
                            data.cancel();
                        }
                        RenderingTimer.this.owner.previewData = null;
                        RenderingTimer.this.owner.timer = null;
                    }
                    RenderingTimer.this.cancel();
                }
            }
        };
    }
}
