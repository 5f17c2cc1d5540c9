package webdavtask;

import java.util.TimerTask;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.scan.webdav.CNDEWebDAVFragment;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

/**
 * バックグラウンドタイマーのタイムアウト: after 9.5 minutes in the background the server is
 * stopped as timed out, and the result that follows shows no dialog.
 */
public final class BackgroundTimerTask extends TimerTask {

    public final CNDEWebDAVFragment fragment;

    public BackgroundTimerTask(final CNDEWebDAVFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.leaving) {
            return;
        }
        CNMLACmnLog.outObjectMethod(3, this, "mBackgroundTimer#run", "■バックグラウンドタイマーのタイムアウト");
        fragment.backgroundTimer = null;
        fragment.backgroundHandled = true;
        fragment.stopServer(true, false);
    }
}
