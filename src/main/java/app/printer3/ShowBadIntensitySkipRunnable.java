package app.printer3;

/** スマートフォンの接続を確認できたのでプリンタ選択へ進む
 */
public final class ShowBadIntensitySkipRunnable implements Runnable {

    public final RestoreNetworkStatePhoneUseCase.RestoreNetworkStateTask context;

    public ShowBadIntensitySkipRunnable(RestoreNetworkStatePhoneUseCase.RestoreNetworkStateTask context) {
        this.context = context;
    }

    @Override
    public final void run() {
        this.context.ui.listener.showTaskError();
    }
}
