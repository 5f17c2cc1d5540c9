/*
 * Handles the result of a Wi-Fi device search. A non-zero result code, or anything other than
 * exactly one found device, shows the failure dialog. A single device is stored as the Wi-Fi
 * restore target when the fragment asks for it, shown in a success message, and then registered.
 * If it is already the default device it is registered at once. Otherwise a DeviceUpdateObserver
 * is started for scan and print, and a later result reaches AdditionalUpdaterListener, which posts
 * AdditionalRegisterTask. WifiFinderListener stops the search before posting this task.
 */
package app.qrcode;

import java.util.ArrayList;

import capability.DeviceCapability;
import app.lantedor.ScanSupportFactory;
import app.printer.discovery2.PrinterDeviceInfo;
import device.status.DeviceUpdateObserver;
import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceFinderInterface;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import wifisetup.DeviceStore;

/**
 * 発見されたデバイス一覧を処理する Runnable<br>
 *
 */
public final class DeviceFoundTask implements Runnable
{
    /**
     * 検索結果を受け取ったリスナー<br>
     */
    public final WifiFinderListener listener;

    /**
     * 検索の結果コード<br>
     */
    public final int resultCode;

    /**
     * 検索に使用した検出器<br>
     */
    public final CNMLDeviceFinderInterface finder;

    /**
     * コンストラクタ<br>
     *
     * @param r 検索結果を受け取ったリスナー
     * @param rc 検索の結果コード
     * @param f 検索に使用した検出器
     */
    public DeviceFoundTask(final WifiFinderListener r, final int rc, final CNMLDeviceFinderInterface f)
    {
        listener = r;
        resultCode = rc;
        finder = f;
    }

    /**
     * MainThread に返す用。<br>
     */
    @Override
    public void run() {

        final DialogFragment2 fragment = listener.fragment;
        if ( resultCode != 0 ) {
            fragment.showErrorDialog(
                    fragment.getFailedMessageId(),
                    "QR_READ_RESULT_FAILED_TAG" );
            return;
        }
        CNMLDevice device;
        ArrayList<CNMLDevice> deviceList;

        // The found devices are copied into a new list, so the size check and the first entry come
        // from one snapshot.
        deviceList = new ArrayList<>(finder.getFoundDevices());
        // Only a single result is accepted; zero, or two or more devices, fall through to the
        // failure dialog in the else branch.
        if ( (!CNMLJCmnUtil.isEmpty(deviceList)) && (deviceList.size() == 1) ) {
            device = deviceList.get(0);

            if ( device != null ) {
                // The scan support type is updated only for a non-null entry; a null entry still
                // continues to the dialogs and checks below.
                ScanSupportFactory.updateScanSupportType(device);
            }

            // Wi-Fi復帰フラグ確認
            if ( fragment.wifiRestoreRequired ) {
                DeviceStore store = DeviceStore.getInstance();
                String macAddress = (device != null) ? device.getMacAddress() : null;
                CNMLACmnLog.outStaticMethod(2, DeviceStore.class.getName(), "saveDevice",
                        "Wi-Fi復帰の対象デバイスをセット - " + macAddress);
                store.device = device;
                // Clearing the flag stops a later found device from replacing the stored restore
                // target until the flag is set again.
                fragment.wifiRestoreRequired = false;
            }

            // 接続したので接続中ダイアログを終了する
            fragment.dismissProgressDialog();
            
            fragment.deviceInfo = new PrinterDeviceInfo( device );

            // 成功ダイアログを表示する
            fragment.showMessageDialog(
                    R.string.common_ml_msgshowqr_scanning_success,
                    0,
                    "QR_READ_RESULT_SUCCESS_TAG", false);
            
            CNMLACmnLog.outObjectInfo(
                    2, fragment,
                    "[QR]additionalUpdateDevice", "device:" + device);
            
            CNMLDevice defaultDevice = CNMLDeviceManager.getDefaultDevice();
            // equals is called on the default device, so a null found device never matches and
            // goes down the update path.
            if ( (defaultDevice != null) && (defaultDevice.equals(device)) ) {
                fragment.registerDevice(device);
            } else {
                fragment.targetDevice = device;

                AdditionalUpdaterListener updaterListener = new AdditionalUpdaterListener(fragment);
                ArrayList<DeviceCapability> capabilities = new ArrayList<>(2);
                capabilities.add(DeviceCapability.SCAN);
                capabilities.add(DeviceCapability.PRINT);

                DeviceUpdateObserver additionalDeviceUpdateObserver;
            
                // The listener is attached before startObserving is called, so it is in place when
                // the observer reports its result.
                additionalDeviceUpdateObserver = new DeviceUpdateObserver(device, capabilities);
                // 更新完了を受け取るインタフェースを設定
                additionalDeviceUpdateObserver.listener = updaterListener;
                // 更新開始
                MyApplication.getAppContext();
                int updateResults = additionalDeviceUpdateObserver.startObserving();

                // 3 の場合はそのまま登録、0 以外はエラー
                if (updateResults == 3) {
                    fragment.registerDevice(device);
                } else if (updateResults != 0) {
                    // 検出失敗
                    fragment.showErrorDialog(
                            R.string.hme_wifi_qr_fail_detect_printer_title,
                            "QR_READ_RESULT_ADDITIONAL_ERROR_REGIST_TAG");
                }
            }
        } else {
            fragment.showErrorDialog(
                    fragment.getFailedMessageId(),
                    "QR_READ_RESULT_FAILED_TAG" );
        }
    }
}
