package app.printer3;

/** 電波強度が弱いことを知らせるダイアログを表示する
 */
public final class ShowIntensityWarningRunnable implements Runnable {

    public final RestoreNetworkStatePhoneUseCase.RestoreNetworkStateTask context;

    public ShowIntensityWarningRunnable(RestoreNetworkStatePhoneUseCase.RestoreNetworkStateTask context) {
        this.context = context;
    }

    @Override
    public final void run() {
        this.context.ui.listener.hideTaskProgress();
    }
}
