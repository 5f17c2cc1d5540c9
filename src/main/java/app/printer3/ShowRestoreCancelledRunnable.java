package app.printer3;

/** 中止・案内後に画面を閉じる
 */
public final class ShowRestoreCancelledRunnable implements Runnable {

    public final RestoreNetworkStatePhoneUseCase.RestoreNetworkStateTask context;

    public ShowRestoreCancelledRunnable(RestoreNetworkStatePhoneUseCase.RestoreNetworkStateTask context) {
        this.context = context;
    }

    @Override
    public final void run() {
        this.context.ui.listener.onTask();
    }
}
