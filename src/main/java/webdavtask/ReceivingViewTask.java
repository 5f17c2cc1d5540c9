package webdavtask;

import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.scan.webdav.CNDEWebDAVFragment;

/**
 * 受信中表示: while a file arrives the contents are shown and the screen is kept on.
 */
public final class ReceivingViewTask implements Runnable {

    public final CNDEWebDAVFragment fragment;

    public ReceivingViewTask(final CNDEWebDAVFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.showLoading(false);
        FragmentActivity activity = fragment.getActivity();
        if (activity != null && activity.getWindow() != null) {
            // 自動ロック無効
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
