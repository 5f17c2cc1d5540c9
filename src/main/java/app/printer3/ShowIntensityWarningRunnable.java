package app.printer3;

/** 電波強度が弱いことを知らせるダイアログを表示する
 */
public final class ShowIntensityWarningRunnable implements Runnable {

    public final RestoreNetworkStatePhoneUseCase.RestoreNetworkStateTask task;

    public ShowIntensityWarningRunnable(RestoreNetworkStatePhoneUseCase.RestoreNetworkStateTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        this.task.ui.listener.hideTaskProgress();
    }
}
