package webdavtask;

import java.util.TimerTask;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.scan.webdav.CNDEWebDAVFragment;

/**
 * 失敗後の待ち時間の終了: the loading view is hidden and the server started again.
 */
public final class ReceiveTimeoutTask extends TimerTask {

    public final CNDEWebDAVFragment fragment;

    public ReceiveTimeoutTask(final CNDEWebDAVFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.timeoutTimer = null;
        if (fragment.leaving) {
            return;
        }
        fragment.handler.post(new Runnable() {
            @Override
            public void run() {
                fragment.showLoading(false);
                if (fragment.startFileServer() == 0) {
                    fragment.state = 1;
                }
            }
        });
    }
}
