package cpb.jp.co.canon.oip.android.cms.ui.fragment.base;

/** Hands a progress step to the fragment on the thread it is posted to. */
public final class ProgressRunnable implements Runnable {
    public final BaseProgressFragment fragment;
    public final int action;
    public final int status;
    public final long total;
    public final long done;

    public ProgressRunnable(BaseProgressFragment fragment, int action, int status, long total, long done) {
        this.fragment = fragment;
        this.action = action;
        this.status = status;
        this.total = total;
        this.done = done;
    }

    @Override
    public void run() {
        this.fragment.onProgressUpdate(this.action, this.status, this.done, this.total);
    }
}
