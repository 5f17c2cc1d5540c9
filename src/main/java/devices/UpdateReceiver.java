package devices;

import androidx.annotation.NonNull;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.selectdevice.CNDEDeviceDetailsFragment;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;

/**
 * 機器情報の更新結果を保存し、詳細画面へ反映します。
 */
public class UpdateReceiver implements CNMLDevice.UpdateReceiverInterface {

    private final CNDEDeviceDetailsFragment fragment;

    public UpdateReceiver(CNDEDeviceDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void updateFinishNotify(@NonNull final CNMLDevice device, final int errorCode) {
        fragment.handler.post(new Runnable() {
            @Override
            public void run() {
                if (errorCode == 0) {
                    CNMLDeviceManager.savePreference();
                    fragment.updateSettingUi(device, errorCode);
                }
            }
        });
    }
}
