package devices;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.selectdevice.CNDEDeviceDetailsFragment;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import m4.AdditionalUpdater;

/**
 * 機器追加のためのスキャンと印刷の追加更新の結果を画面へ渡します。
 */
public class AdditionalUpdateListener implements AdditionalUpdater.UpdateListener {

    private final CNDEDeviceDetailsFragment fragment;

    public AdditionalUpdateListener(CNDEDeviceDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(AdditionalUpdater updater, CNMLDevice device, int scanResult, int printResult) {
        updater.listener = null;
        CNDEDeviceDetailsFragment.stopAllDeviceObservation();
        fragment.handler.post(new AdditionalUpdateResultRunnable(fragment,
                scanResult != 0 ? scanResult : printResult));
    }
}
