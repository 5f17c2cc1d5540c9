package blesearch;

import java.util.TimerTask;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.ble.CNDEBLESearchFragment;

/**
 * The BLE search time is up: on the main thread the search stops and ends as HideSearchRunnable
 * ends it.
 */
public class SearchTimeoutTask extends TimerTask {
    public final CNDEBLESearchFragment owner;

    public SearchTimeoutTask(CNDEBLESearchFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.handler.post(new Runnable() {
            @Override
            public void run() {
                owner.stopSearch();
                new HideSearchRunnable(owner).run();
            }
        });
    }
}
