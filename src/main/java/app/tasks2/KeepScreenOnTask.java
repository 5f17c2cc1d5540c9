/*
 * Adds the keep-screen-on flag to the owner's activity window, so the screen stays awake.
 */
package app.tasks2;

import android.view.WindowManager;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

/**
 * 画面スリープ状態にしないタスク
 */
public final class KeepScreenOnTask implements Runnable {

    public final TaskFragment fragment;

    /**
     * コンストラクタ
     * @param taskFragment 親のTaskFragmentインスタンス
     */
    public KeepScreenOnTask(final TaskFragment taskFragment) {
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
                "\u81ea\u52d5\u30ed\u30c3\u30af\u7121\u52b9");
        fragment.getActivity().getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
