/*
 * Runs on the Timer thread when the background timer expires. It clears the owner's timer field,
 * marks the timeout, and updates the receive status from the received-file count. While in
 * background it shows a foreground notification, then posts the message dialog to the owner's
 * handler.
 */
package app.tasks2;

import java.util.TimerTask;

import app.R;
import app.webdav.FileReceiver;
import app.notification2.ServiceNotifier;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

/**
 * BackGroundTimerTaskのrun処理
 */
public final class BackgroundTimerTask extends TimerTask {

    public final TaskFragment owner;

    /**
     * コンストラクタ
     * @param taskFragment 親のTaskFragmentインスタンス
     */
    public BackgroundTimerTask(final TaskFragment taskFragment) {
        this.owner = taskFragment;
    }

    @Override
    public void run() {
        // A stopped owner ends the task before any of its state is changed.
        if (this.owner.isStopped) {
            return;
        }

        CNMLACmnLog.outObjectMethod(3, this, "mBackgroundTimer#run",
                "\u25a0\u30d0\u30c3\u30af\u30b0\u30e9\u30a6\u30f3\u30c9\u30bf\u30a4\u30de\u30fc\u306e\u30bf\u30a4\u30e0\u30a2\u30a6\u30c8");
        // The reference is cleared so the owner can tell the timer has fired.
        this.owner.backgroundTimer = null;

        // 受信ファイル数のチェック
        this.owner.isBackgroundTimedOut = true;

        // The first argument is true when at least one file has been received.
        this.owner.updateReceiveStatus(FileReceiver.getCount() > 0, true);

        // フォアグランドサービス表示
        if (this.owner.isInBackground) {
            ServiceNotifier.showForegroundNotification(
                    this.owner.getString(R.string.string_SCN_005_CONTENT));
        }

        // ダイアログ表示
        this.owner.handler.post(new Runnable() {
            @Override
            public void run() {
                // This runs on the handler's thread because showMessage touches UI.
                BackgroundTimerTask.this
                        .owner.showMessage(R.string.string_SCN_005_CONTENT);
            }
        });
    }

}
