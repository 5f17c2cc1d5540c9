package app.questionnaire;

import androidx.annotation.WorkerThread;

/**
 * Callback interface for questionnaire send result notification.
 */
public interface SendCallback {
    /**
     * Runs off the main thread; post to it before updating any view.
     */
    @WorkerThread
    void onResult(int result);
}
