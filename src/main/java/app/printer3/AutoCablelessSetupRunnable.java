/*
 * Runs on the main thread for a RestoreNetworkStateTask: it passes 0 to the UI listener's
 * setTaskProgress, then counts down doneLatch so the blocked worker resumes.
 */
package app.printer3;

/**
 * ケーブルレスセットアップをモード 0 で実行する
 */
public final class AutoCablelessSetupRunnable implements Runnable {

    public final RestoreNetworkStatePhoneUseCase.RestoreNetworkStateTask task;

    public AutoCablelessSetupRunnable(RestoreNetworkStatePhoneUseCase.RestoreNetworkStateTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        this.task.ui.listener.setTaskProgress(0);
        // This must come after the listener call, because the worker continues as soon as the
        // latch reaches zero.
        this.task.doneLatch.countDown();
    }
}
