package blelogin;

import java.util.TimerTask;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.ble.CNDEBLELoginFragment;

/**
 * The login search time is up: on the main thread the search stops and ends as
 * DeviceSearchResultTask ends it.
 */
public class SearchTimeoutTask extends TimerTask {
    public final CNDEBLELoginFragment owner;

    public SearchTimeoutTask(CNDEBLELoginFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.handler.post(new Runnable() {
            @Override
            public void run() {
                owner.stopDeviceSearch();
                new DeviceSearchResultTask(owner).run();
            }
        });
    }
}
