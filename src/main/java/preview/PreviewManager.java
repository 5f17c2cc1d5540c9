package preview;

import app.print.PrintRenderManager;
import previewdata.PreviewData;

/**
 * Holds the preview render job of the business-printer screens, its release timer and the
 * listener for its render events.
 */
public final class PreviewManager {

    /** Render events of a preview job. */
    public interface RenderingListener {
        void onJobUpdate(int jobType, int width, int height);

        void onJobResult(int jobType, int status, String filePath, int width, boolean forMainThread);

        void onJobFailed(int jobType);

        void onProgress(int jobType, int status, long width, long height);

        void onStatusChanged(int status);
    }

    private static PreviewManager instance;

    public PreviewData previewData;
    public RenderingTimer timer;
    public RenderingListener listener;

    private PreviewManager() {
    }

    public static synchronized PreviewManager getInstance() {
        if (instance == null) {
            instance = new PreviewManager();
        }
        return instance;
    }

    /** Whether a result code counts as success for the job kind. */
    public static boolean isIgnorable(int jobType, int result) {
        return PrintRenderManager.isSupportedResult(jobType, result);
    }

    /** Whether a preview job is still rendering. */
    public boolean isReady() {
        return previewData != null && previewData.isActive();
    }

    /** Goes on with the preview: the pending release timer is stopped. */
    public void startPreview() {
        RenderingTimer current = timer;
        if (current != null) {
            synchronized (current) {
                current.cancel();
            }
            timer = null;
        }
    }

    public synchronized void setListener(RenderingListener listener) {
        this.listener = listener;
    }
}
