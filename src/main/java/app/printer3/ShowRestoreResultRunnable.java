package app.printer3;

/** 復旧結果を表示する (0: success, otherwise failure)
 */
public final class ShowRestoreResultRunnable implements Runnable {

    public final RestoreNetworkStatePhoneUseCase.RestoreNetworkStateTask task;

    public ShowRestoreResultRunnable(RestoreNetworkStatePhoneUseCase.RestoreNetworkStateTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        this.task.ui.listener.setTaskEnabled(this.task.resultCode == 0);
    }
}
