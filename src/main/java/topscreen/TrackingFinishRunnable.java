package topscreen;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.top.CNDETopFragment;

/** After the default device was tracked, shows its state again on the top screen. */
public final class TrackingFinishRunnable implements Runnable {
    public final CNDETopFragment fragment;

    public TrackingFinishRunnable(CNDETopFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.refreshDeviceStatus();
    }
}
