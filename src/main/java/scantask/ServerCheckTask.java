package scantask;

import java.util.TimerTask;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.scan.meap.CNDEWebDAVMEAPFragment;

/** With a file server already running, the scan's result is checked on the main thread. */
public final class ServerCheckTask extends TimerTask {

    public final CNDEWebDAVMEAPFragment fragment;

    public ServerCheckTask(CNDEWebDAVMEAPFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                fragment.timer = null;
                if (!fragment.destroyed) {
                    CNDEWebDAVMEAPFragment.handleServerResult(fragment);
                }
            }
        });
    }
}
