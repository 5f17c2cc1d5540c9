package devices;

import analytics.Analytics;
import c8.DeviceHolder;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.selectdevice.CNDEDeviceDetailsFragment;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import m4.AdditionalUpdater;

/**
 * 選択機器の印刷の追加更新の結果です。成功（0）と更新不要（3）は更新日時を表示し、それ以外は失敗を表示します。
 */
public class AdditionalUpdateRefreshListener implements AdditionalUpdater.UpdateListener {

    private final CNDEDeviceDetailsFragment fragment;

    public AdditionalUpdateRefreshListener(CNDEDeviceDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(final AdditionalUpdater updater, CNMLDevice device, int scanResult, final int printResult) {
        fragment.handler.post(new Runnable() {
            @Override
            public void run() {
                updater.listener = null;
                CNMLDevice selected = DeviceHolder.selectedDevice;
                fragment.dismissProgressDialog();
                if (printResult == 0 || printResult == 3) {
                    CNMLDeviceManager.savePreference();
                    if (selected != null) {
                        fragment.updateSettingUi(selected, 0);
                    }
                    Analytics.finish("additionalUpdating");
                    fragment.setClickedFlg(false);
                } else {
                    if (selected != null) {
                        fragment.updateSettingUi(selected, printResult);
                    }
                    fragment.showAdditionalUpdateAlert("SELECT_DEVICE_ADDTIONAL_REFRESH_TAG",
                            R.string.gl_AdditionalUpdateFailure, R.string.gl_Ok, 0);
                }
            }
        });
    }
}
