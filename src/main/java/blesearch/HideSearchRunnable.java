package blesearch;

import android.view.View;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.ble.CNDEBLESearchFragment;

/**
 * The BLE search has ended (main thread): the progress is hidden, and with no device listed the
 * not-found message is shown.
 */
public class HideSearchRunnable implements Runnable {
    public final CNDEBLESearchFragment owner;

    public HideSearchRunnable(CNDEBLESearchFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.searchProgress != null) {
            owner.searchProgress.setVisibility(View.INVISIBLE);
        }
        if (owner.deviceAdapter == null || owner.deviceAdapter.getCount() == 0) {
            owner.showNotFoundMessage();
        }
    }
}
