package blelogin;

import android.view.View;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.ble.CNDEBLELoginFragment;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import progress.DeviceHolder;

/**
 * The login search has ended (main thread): the progress is hidden, and with no device listed the
 * search-error alert offers a retry.
 */
public class DeviceSearchResultTask implements Runnable {
    public final CNDEBLELoginFragment owner;

    public DeviceSearchResultTask(CNDEBLELoginFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        DeviceHolder.reset();
        if (owner.searchProgress != null) {
            owner.searchProgress.setVisibility(View.INVISIBLE);
        }
        if (owner.deviceAdapter == null || owner.deviceAdapter.getCount() == 0) {
            owner.showAlertDialog("BLE_LOGIN_DEVICE_SEARCH_ERROR_TAG",
                    R.string.ms_BLELoginDeviceSearchError, R.string.gl_Ok, R.string.gl_Cancel);
        }
    }
}
