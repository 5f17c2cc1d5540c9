package scantimer;

import java.util.TimerTask;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.scan.dea.CNDEDeaScanTopFragment;

/**
 * After 9.5 minutes in the background while scanning, the scan is cancelled as timed out; the
 * result that follows shows the time-out message.
 */
public final class PauseTimeoutTask extends TimerTask {

    public final CNDEDeaScanTopFragment fragment;

    public PauseTimeoutTask(CNDEDeaScanTopFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                fragment.pauseTimer = null;
                fragment.isScanTimedOut = true;
                CNDEDeaScanTopFragment.cancelScanning(fragment);
            }
        });
    }
}
