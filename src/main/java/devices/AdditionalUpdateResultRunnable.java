package devices;

import analytics.Analytics;
import j8.AppContextHolder;
import l7.ScreenRouter;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.selectdevice.CNDEDeviceDetailsFragment;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * 機器追加のための追加更新の結果です。更新できた（0）か更新不要（3）なら機器を登録して機器一覧へ戻り、
 * それ以外は未対応を知らせてから登録します（DeviceSelectAlertListener）。
 */
public class AdditionalUpdateResultRunnable implements Runnable {

    private final CNDEDeviceDetailsFragment fragment;

    private final int result;

    public AdditionalUpdateResultRunnable(CNDEDeviceDetailsFragment fragment, int result) {
        this.fragment = fragment;
        this.result = result;
    }

    @Override
    public void run() {
        fragment.dismissProgressDialog();
        if (result == 0 || result == 3) {
            AppContextHolder.registerDevice(fragment.device);
            fragment.switchFragment(ScreenRouter.ScreenType.DTC001_SELECT_DEVICE);
            Analytics.finish("additionalUpdating");
        } else {
            CNDEDeviceDetailsFragment.showAlertDialogOnce(fragment, "SELECT_DEVICE_ALERT002_TAG",
                    R.string.ms_ScanNotSupported, R.string.gl_Ok, 0);
        }
    }
}
