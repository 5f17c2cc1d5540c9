/*
 * Timer task that posts an open() call to the owner's handler and marks openState OPENED when it
 * returns 0.
 */
package app.tasks2;

import java.util.TimerTask;

/**
 * オープン状態をチェックするタスク
 */
public final class OpenStateTask extends TimerTask {

    public final TaskFragment owner;

    /**
     * コンストラクタ
     * @param taskFragment 親のTaskFragmentインスタンス
     */
    public OpenStateTask(final TaskFragment taskFragment) {
        this.owner = taskFragment;
    }

    @Override
    public void run() {
        if (this.owner.isStopped) {
            return;
        }

        this.owner.handler.post(new Runnable() {

            @Override
            public void run() {
                // Only a result of 0 sets OPENED; any other result leaves openState as it was.
                if (OpenStateTask.this.owner.open() == 0) {
                    OpenStateTask.this.owner.openState = TaskFragment.OpenState.OPENED;
                }
            }
        });
    }
}
