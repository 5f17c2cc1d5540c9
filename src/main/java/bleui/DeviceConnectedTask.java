package bleui;

import androidx.fragment.app.FragmentManager;

import bledevice.BleDevice;
import blecontrol.BleConnectTask;
import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDEProgressDialog;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.ble.CNDEBleDirectConnectionFragment;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import l7.ScreenRouter;

/**
 * The saved device came near the direct-connection screen (main thread): under the
 * BLE_STOP_DIRECT_CONNECT progress it is connected to stop its direct connection; a connection
 * that cannot start shows its error.
 */
public class DeviceConnectedTask implements Runnable {
    public final CNDEBleDirectConnectionFragment owner;
    public final BleDevice device;

    public DeviceConnectedTask(CNDEBleDirectConnectionFragment owner, BleDevice device) {
        this.owner = owner;
        this.device = device;
    }

    @Override
    public void run() {
        owner.settingViewWait(android.view.View.INVISIBLE);
        FragmentManager manager = ScreenRouter.instance.getFragmentManager();
        if (manager != null && manager.findFragmentByTag("BLE_STOP_DIRECT_CONNECT") == null) {
            owner.progressDialog = CNDEProgressDialog.newInstance(owner.new ProgressDialogHandler(), null,
                    owner.getString(R.string.gl_DeviceConnectProcessing), owner.getString(R.string.gl_Cancel), 100, true, true);
            owner.progressDialog.addFragmentAllowingStateLoss(manager, "BLE_STOP_DIRECT_CONNECT");
        }
        BleDevice target = owner.bleDevice != null ? owner.bleDevice : device;
        BleConnectTask task = new BleConnectTask(target, BleConnectTask.BleConnectStatus.STOP_CONNECTION);
        task.listener = owner;
        int status = task.connect(false);
        if (status != 0) {
            task.listener = null;
            owner.showErrorDialog(status);
        }
    }
}
