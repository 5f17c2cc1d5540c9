package devicesearch;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.selectdevice.CNDEManualSearchFragment;
import j8.AppContextHolder;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import l7.ScreenRouter;
import m4.AdditionalUpdater;

/**
 * 選んだ機器のスキャンと印刷の追加更新の結果です。どちらかが更新できた（0）か更新不要（3）なら機器を
 * 登録して機器一覧へ戻り、それ以外は失敗を表示します。
 */
public class AdditionalUpdateCallback implements AdditionalUpdater.DeviceCallback {

    private final CNDEManualSearchFragment fragment;

    public AdditionalUpdateCallback(CNDEManualSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDeviceResult(AdditionalUpdater updater, final CNMLDevice device, int scanResult, int printResult) {
        updater.callback = null;
        final boolean updated = scanResult == 0 || scanResult == 3 || printResult == 0 || printResult == 3;
        if (!updated) {
            AppContextHolder.errorDevice = device;
            fragment.mHandler.post(new ErrorDisplayTask(fragment, printResult));
            return;
        }
        fragment.mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (fragment.mProgressDialog != null && fragment.mProgressDialog.getDialog() != null) {
                    fragment.mProgressDialog.getDialog().dismiss();
                }
                fragment.mProgressDialog = null;
                AppContextHolder.registerDevice(device);
                fragment.switchFragment(ScreenRouter.ScreenType.DTC001_SELECT_DEVICE);
            }
        });
    }
}
