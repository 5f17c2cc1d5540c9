package app.printer3;

/**
 * プリンタの再セットアップを確認するダイアログを表示する
 */
public final class ResetupPrinterRunnable implements Runnable {

    public final RestoreNetworkStatePhoneUseCase.RestoreNetworkStateTask context;

    public ResetupPrinterRunnable(RestoreNetworkStatePhoneUseCase.RestoreNetworkStateTask context) {
        this.context = context;
    }

    @Override
    public final void run() {
        // Answer 1 starts automatic setup in mode 0; 2 or 8 record failure (2).
        this.context.ui.listener.onTaskRetry();
    }
}
