package scantask;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.scan.meap.CNDEWebDAVMEAPFragment;

/**
 * Keeps the screen on while the file server waits for or receives the scan (states 2 and 3); in
 * any other state the scan job is over, and its progress closes.
 */
public final class UiUpdateRunnable implements Runnable {

    public final CNDEWebDAVMEAPFragment fragment;

    public UiUpdateRunnable(CNDEWebDAVMEAPFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.destroyed) {
            return;
        }
        boolean over = fragment.scanState != 2 && fragment.scanState != 3;
        fragment.setKeepScreenOn(over);
        if (over && fragment.progressDialog != null) {
            fragment.progressDialog.dismissAllowingStateLoss();
            fragment.progressDialog = null;
        }
    }
}
