package n7;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import bledevice.BleDevice;
import blecontrol.BleConnectTask;
import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDEProgressDialog;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.ble.CNDEBLELoginFragment;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.data.CNDEBleLoginDataFragment;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import l7.ScreenRouter;
import progress.DeviceHolder;

/**
 * A device came touch-like near the login screen (main thread): the search stops; a registered
 * device is connected for the control-panel unlock under the BLE_LOGIN_TAG progress, an
 * unregistered one gets the alert that offers its registration.
 */
public class SelectDeviceTask implements Runnable {
    public final CNDEBLELoginFragment owner;
    public final String address;

    public SelectDeviceTask(CNDEBLELoginFragment owner, String address) {
        this.owner = owner;
        this.address = address;
    }

    @Override
    public void run() {
        BleDevice device = null;
        if (owner.dataFragment instanceof CNDEBleLoginDataFragment) {
            CNDEBleLoginDataFragment data = (CNDEBleLoginDataFragment) owner.dataFragment;
            synchronized (data.pendingDevices) {
                for (BleDevice pending : data.pendingDevices) {
                    if (address != null && address.equals(pending.getAddress())) {
                        device = pending;
                    }
                }
            }
        }
        owner.stopDeviceSearch();
        DeviceHolder.reset();
        if (owner.searchProgress != null) {
            owner.searchProgress.setVisibility(View.INVISIBLE);
        }
        if (device == null) {
            owner.showAlertDialog("BLE_LOGIN_DEVICE_SEARCH_ERROR_TAG",
                    R.string.ms_BLELoginDeviceSearchError, R.string.gl_Ok, R.string.gl_Cancel);
            return;
        }
        if (CNMLDeviceManager.getRegisteredDevices().indexOf(device) < 0) {
            owner.showAlertDialog("BLE_LOGIN_NOT_REGISTERED_DEVICE",
                    R.string.ms_BLELoginNeedRegisterDevice, R.string.gl_Ok, R.string.gl_Cancel);
            return;
        }
        owner.peripheral = device;
        FragmentManager manager = ScreenRouter.appStateHolder.getFragmentManager();
        if (manager != null && manager.findFragmentByTag("BLE_LOGIN_TAG") == null) {
            owner.progressDialog = CNDEProgressDialog.newInstance(owner.new ProgressDialogListener(), null,
                    owner.getString(R.string.gl_DeviceConnectProcessing), owner.getString(R.string.gl_Cancel), 100, true, true);
            owner.progressDialog.addFragmentAllowingStateLoss(manager, "BLE_LOGIN_TAG");
        }
        owner.connectTask = new BleConnectTask(device, BleConnectTask.BleConnectStatus.UNLOCK_CONTROL_PANEL);
        owner.connectTask.listener = owner;
        if (owner.connectTask.connect(false) != CNDEBLELoginFragment.NO_ERROR) {
            owner.connectTask.listener = null;
            owner.connectTask = null;
            owner.showAlertDialog("BLE_LOGIN_FAILED_TAG",
                    R.string.ms_DeviceStatus_NoConnection, R.string.gl_Ok, 0);
        }
    }
}
