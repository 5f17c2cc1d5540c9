package scantask;

import java.util.TimerTask;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.scan.meap.CNDEWebDAVMEAPFragment;
import fileserver.FileServerManager;

/**
 * After 9.5 minutes in the background the file server is stopped and the scan finished as timed
 * out; the result that follows shows the background time-out message.
 */
public final class BackgroundTimeoutTask extends TimerTask {

    public final CNDEWebDAVMEAPFragment fragment;

    public BackgroundTimeoutTask(CNDEWebDAVMEAPFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (fragment.destroyed) {
                    return;
                }
                fragment.backgroundTimer = null;
                fragment.backgroundWaiting = true;
                FileServerManager.stopServer(true);
                if (fragment.device != null) {
                    fragment.device.notifyScanFinished();
                }
            }
        });
    }
}
