package app.printer3;

/**
 * Wi-Fi接続待ちの終了をUIに通知し、待機中のタスクを再開させる
 */
public final class PostWifiCheckRunnable implements Runnable {

    public final RestoreNetworkStatePhoneUseCase.RestoreNetworkStateTask context;

    public PostWifiCheckRunnable(RestoreNetworkStatePhoneUseCase.RestoreNetworkStateTask context) {
        this.context = context;
    }

    @Override
    public final void run() {
        // Posted after the 20-second poll ends, whether or not Wi-Fi connected.
        this.context.ui.listener.onTaskPause();
        this.context.doneLatch.countDown();
    }
}
