package app.printer3;

/**
 * ケーブルレスセットアップをモード 0 で実行する
 */
public final class AutoCablelessSetupRunnable implements Runnable {

    public final RestoreNetworkStatePhoneUseCase.RestoreNetworkStateTask context;

    public AutoCablelessSetupRunnable(RestoreNetworkStatePhoneUseCase.RestoreNetworkStateTask context) {
        this.context = context;
    }

    @Override
    public final void run() {
        // Mode 0 is the automatic setup chosen in the re-setup dialog; the direct path uses mode
        // 2.
        this.context.ui.listener.setTaskProgress(0);
        this.context.doneLatch.countDown();
    }
}
