/*
 * Timer task that, while the owner is not stopped, posts open() to the handler, but only when in
 * the foreground.
 */
package app.tasks2;

import java.util.TimerTask;

/**
 * ポーリングタイマータスク
 */
public final class PollingTask extends TimerTask {

    public final TaskFragment owner;

    /**
     * コンストラクタ
     * @param taskFragment 親のTaskFragmentインスタンス
     */
    public PollingTask(final TaskFragment taskFragment) {
        owner = taskFragment;
    }

    @Override
    public void run() {
        if (this.owner.isStopped) {
            return;
        }
        // In background no open() is posted, but the timer reference below is still cleared.
        if (!this.owner.isInBackground) {
            // フォアグランドの時だけ処理させる
            // メインスレッドでの処理のため、Handlerに処理内容を渡す
            this.owner.handler.post(new Runnable() {
                @Override
                public void run() {
                    PollingTask.this.owner.open();
                }
            });
        }
        // This clears the field so the owner can start a new polling timer.
        this.owner.pollingTimer = null;
    }
}
