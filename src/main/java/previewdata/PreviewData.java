package previewdata;

/**
 * A preview render job: active from its start until it ends or is cancelled.
 */
public class PreviewData {

    private volatile boolean active = true;

    public boolean isActive() {
        return active;
    }

    public void cancel() {
        active = false;
    }
}
