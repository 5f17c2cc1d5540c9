/*
 * Applies a stored visibility value to a CNDETopFragment's waitGroup when run, doing nothing if
 * that group is null. The change happens on whichever thread runs it, such as a handler's looper.
 */
package cpb.jp.co.canon.oip.android.cms.ui.fragment.top;

import android.view.ViewGroup;

/**
 * <p>ViewGroupの表示、非表示を切り替える。</p>
 */
public class VisibilityRunnable implements Runnable {

    public final CNDETopFragment parent;
    public final int param;

    /**
     * コンストラクタ。
     *
     * @param parent 親フラグメントのインスタンス
     * @param param 表示、非表示の設定値
     */
    public VisibilityRunnable(final CNDETopFragment parent, final int param) {
        this.parent = parent;
        this.param = param;
    }

    @Override
    public void run() {
        ViewGroup group = parent.waitGroup;
        if (group != null) {
            group.setVisibility(param);
        }
    }
}
