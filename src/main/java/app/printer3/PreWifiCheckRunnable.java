package app.printer3;

/**
 * Wi-Fi接続待ちの開始をUIに通知し、待機中のタスクを再開させる
 */
public final class PreWifiCheckRunnable implements Runnable {

    public final RestoreNetworkStatePhoneUseCase.RestoreNetworkStateTask context;

    public PreWifiCheckRunnable(RestoreNetworkStatePhoneUseCase.RestoreNetworkStateTask context) {
        this.context = context;
    }

    @Override
    public final void run() {
        // Counts down only after this UI callback returns, so the worker starts polling once
        // onWaitWifiStart has run.
        this.context.ui.listener.onTaskStart();
        this.context.doneLatch.countDown();
    }
}
