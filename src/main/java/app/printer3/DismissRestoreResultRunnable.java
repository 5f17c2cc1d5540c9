package app.printer3;

/** 結果の確認後に画面を閉じる
 */
public final class DismissRestoreResultRunnable implements Runnable {

    public final RestoreNetworkStatePhoneUseCase.RestoreNetworkStateTask task;

    public DismissRestoreResultRunnable(RestoreNetworkStatePhoneUseCase.RestoreNetworkStateTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        this.task.ui.listener.onTask();
    }
}
