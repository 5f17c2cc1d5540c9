package app.printer3;

/** 中止・案内後に画面を閉じる
 */
public final class ShowRestoreCancelledRunnable implements Runnable {

    public final RestoreNetworkStatePhoneUseCase.RestoreNetworkStateTask task;

    public ShowRestoreCancelledRunnable(RestoreNetworkStatePhoneUseCase.RestoreNetworkStateTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        this.task.ui.listener.onTask();
    }
}
