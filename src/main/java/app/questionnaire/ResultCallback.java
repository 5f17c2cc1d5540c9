package app.questionnaire;

import androidx.annotation.WorkerThread;

/**
 * Callback interface for questionnaire reject-mode result notification.
 */
public interface ResultCallback {
    /**
     * Runs on the sending thread, not the main thread; switch threads before touching views.
     */
    @WorkerThread
    void onResult(int result);
}
