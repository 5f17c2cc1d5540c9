package app.printer3;

/** スマートフォンの接続を確認できたのでプリンタ選択へ進む
 */
public final class ShowBadIntensitySkipRunnable implements Runnable {

    public final RestoreNetworkStatePhoneUseCase.RestoreNetworkStateTask task;

    public ShowBadIntensitySkipRunnable(RestoreNetworkStatePhoneUseCase.RestoreNetworkStateTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        this.task.ui.listener.showTaskError();
    }
}
