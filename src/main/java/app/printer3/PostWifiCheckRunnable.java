/*
 * Second half of waitForWifiConnection: after the polling loop ends, it calls onTaskPause on the
 * main thread, then counts down doneLatch so the worker's await returns.
 */
package app.printer3;

/**
 * Wi-Fi接続待ちの終了をUIに通知し、待機中のタスクを再開させる
 */
public final class PostWifiCheckRunnable implements Runnable {

    public final RestoreNetworkStatePhoneUseCase.RestoreNetworkStateTask task;

    public PostWifiCheckRunnable(RestoreNetworkStatePhoneUseCase.RestoreNetworkStateTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        this.task.ui.listener.onTaskPause();
        this.task.doneLatch.countDown();
    }
}
