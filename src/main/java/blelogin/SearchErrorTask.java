package blelogin;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.ble.CNDEBLELoginFragment;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import progress.DeviceHolder;

/**
 * The BLE scan reported an error (main thread): the search stops and the search-error alert
 * offers a retry.
 */
public class SearchErrorTask implements Runnable {
    public final CNDEBLELoginFragment owner;

    public SearchErrorTask(CNDEBLELoginFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.stopDeviceSearch();
        DeviceHolder.reset();
        owner.showAlertDialog("BLE_LOGIN_DEVICE_SEARCH_ERROR_TAG",
                R.string.ms_BLELoginDeviceSearchError, R.string.gl_Ok, R.string.gl_Cancel);
    }
}
