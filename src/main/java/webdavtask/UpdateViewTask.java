package webdavtask;

import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.scan.webdav.CNDEWebDAVFragment;

/**
 * サーバ状態の表示更新: once the server is stopped (state 3 or 4) the screen may sleep again.
 */
public final class UpdateViewTask implements Runnable {

    public final CNDEWebDAVFragment fragment;

    public UpdateViewTask(final CNDEWebDAVFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        FragmentActivity activity = fragment.getActivity();
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        if (fragment.state == 1 || fragment.state == 2) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
