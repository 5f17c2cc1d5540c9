package app.printer3;

/** 復旧結果を表示する (0: success, otherwise failure)
 */
public final class ShowRestoreResultRunnable implements Runnable {

    public final RestoreNetworkStatePhoneUseCase.RestoreNetworkStateTask context;

    public ShowRestoreResultRunnable(RestoreNetworkStatePhoneUseCase.RestoreNetworkStateTask context) {
        this.context = context;
    }

    @Override
    public final void run() {
        this.context.ui.listener.setTaskEnabled(this.context.resultCode == 0);
    }
}
