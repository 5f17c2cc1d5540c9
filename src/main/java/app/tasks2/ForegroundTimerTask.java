/*
 * Runs when the foreground timer expires. Unless the owner is stopped, it clears the timer field
 * and posts a ClearKeepScreenOnTask to the owner's handler.
 */
package app.tasks2;

import java.util.TimerTask;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

/**
 * フォアグラウンドタイマータイムアウト後の後処理
 */
public final class ForegroundTimerTask extends TimerTask {

    public final TaskFragment owner;

    /**
     * コンストラクタ
     * @param taskFragment 親のTaskFragmentインスタンス
     */
    public ForegroundTimerTask(final TaskFragment taskFragment) {
        this.owner = taskFragment;
    }

    @Override
    public void run() {
        if (this.owner.isStopped) {
            return;
        }

        CNMLACmnLog.outObjectMethod(3, this, "mBackgroundTimer#run",
                "\u25a0\u30d5\u30a9\u30a2\u30b0\u30e9\u30a6\u30f3\u30c9\u30bf\u30a4\u30de\u30fc\u306e\u30bf\u30a4\u30e0\u30a2\u30a6\u30c8");

        // This clears the field so the owner sees the timer as finished.
        this.owner.foregroundTimer = null;

        // isStopped is read again before posting, so no task is queued if stopping happened after
        // the first check.
        if (!this.owner.isStopped) {
            this.owner.handler.post(new ClearKeepScreenOnTask(this.owner));
        }
    }

}
