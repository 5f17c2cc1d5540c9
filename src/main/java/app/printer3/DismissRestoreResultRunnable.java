package app.printer3;

/** 結果の確認後に画面を閉じる
 */
public final class DismissRestoreResultRunnable implements Runnable {

    public final RestoreNetworkStatePhoneUseCase.RestoreNetworkStateTask context;

    public DismissRestoreResultRunnable(RestoreNetworkStatePhoneUseCase.RestoreNetworkStateTask context) {
        this.context = context;
    }

    @Override
    public final void run() {
        this.context.ui.listener.onTask();
    }
}
