package n7;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.Button;

import java.util.TimerTask;

import bledevice.BleDevice;
import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDECustomDialog;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.ble.CNDEBleSensitivitySettingGuideFragment;
import v4.LocationPermissionUtil;

/**
 * Runs every 500 ms while the sensitivity guide's pairing guidance dialog is up: once the printer
 * is paired with the phone, the dialog's Next button is enabled on the main thread.
 */
public class PairingCheckTask extends TimerTask {
    public final CNDEBleSensitivitySettingGuideFragment owner;

    public PairingCheckTask(CNDEBleSensitivitySettingGuideFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        BleDevice device = owner.targetDevice;
        if (device == null || !LocationPermissionUtil.isValidDeviceName(device.getDeviceName())) {
            return;
        }
        owner.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                CNDECustomDialog pairingDialog = owner.pairingDialog;
                Dialog dialog = pairingDialog == null ? null : pairingDialog.getDialog();
                if (dialog instanceof AlertDialog) {
                    Button next = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                    if (next != null) {
                        next.setEnabled(true);
                    }
                }
            }
        });
    }
}
