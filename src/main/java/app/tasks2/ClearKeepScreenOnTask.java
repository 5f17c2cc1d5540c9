/*
 * Clears the keep-screen-on flag on the owner's activity window, so the screen may sleep again.
 */
package app.tasks2;

import android.view.WindowManager;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

/**
 * 画面をスリープ状態にするタスク
 */
public final class ClearKeepScreenOnTask implements Runnable {

    public final TaskFragment fragment;

    /**
     * コンストラクタ
     * @param taskFragment 親のTaskFragmentインスタンス
     */
    public ClearKeepScreenOnTask(final TaskFragment taskFragment) {
        this.fragment = taskFragment;
    }

    @Override
    public void run() {
        // Returns quietly when the fragment is detached or the window is gone, since there is
        // nothing to change.
        if ((fragment.getActivity() == null)
                || (fragment.getActivity().getWindow() == null)) {
            return;
        }

        CNMLACmnLog.outObjectInfo(2, this, "keepScreenOff",
                "\u81ea\u52d5\u30ed\u30c3\u30af\u6709\u52b9");
        fragment.getActivity().getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

}
