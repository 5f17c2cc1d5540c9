/*
 * Posted by call when the run ends with result code 7; on the main thread it only calls
 * showTaskStatus on the task's UI listener.
 */
package app.printer3;

/** その他のガイドを表示する
 */
public final class GuideOtherRunnable implements Runnable {

    public final RestoreNetworkStatePhoneUseCase.RestoreNetworkStateTask task;

    public GuideOtherRunnable(RestoreNetworkStatePhoneUseCase.RestoreNetworkStateTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        this.task.ui.listener.showTaskStatus();
    }
}
