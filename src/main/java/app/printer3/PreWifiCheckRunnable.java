/*
 * First half of waitForWifiConnection: it calls onTaskStart on the main thread, then counts down
 * doneLatch, so polling starts only after the UI has been told.
 */
package app.printer3;

/**
 * Wi-Fi接続待ちの開始をUIに通知し、待機中のタスクを再開させる
 */
public final class PreWifiCheckRunnable implements Runnable {

    public final RestoreNetworkStatePhoneUseCase.RestoreNetworkStateTask task;

    public PreWifiCheckRunnable(RestoreNetworkStatePhoneUseCase.RestoreNetworkStateTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        this.task.ui.listener.onTaskStart();
        this.task.doneLatch.countDown();
    }
}
