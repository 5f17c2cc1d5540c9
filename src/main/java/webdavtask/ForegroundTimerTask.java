package webdavtask;

import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import java.util.TimerTask;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.scan.webdav.CNDEWebDAVFragment;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

/**
 * フォアグラウンドタイマーのタイムアウト: after 10 minutes on screen the screen may sleep again.
 */
public final class ForegroundTimerTask extends TimerTask {

    public final CNDEWebDAVFragment fragment;

    public ForegroundTimerTask(final CNDEWebDAVFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.leaving) {
            return;
        }
        CNMLACmnLog.outObjectMethod(3, this, "mForegroundTimer#run", "■フォアグラウンドタイマーのタイムアウト");
        fragment.foregroundTimer = null;
        fragment.handler.post(new Runnable() {
            @Override
            public void run() {
                FragmentActivity activity = fragment.getActivity();
                if (activity != null && activity.getWindow() != null) {
                    // 自動ロック有効
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });
    }
}
