package app.device.settings;

import app.lantedor.ScanSupportFactory;
import app.network.SessionState;

import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;

/** ステータス更新終了 UIスレッド処理 (Status update end process on the UI thread) */
public final class PostUpdateTask implements Runnable {

    public final DeviceUpdateReceiver receiver;
    public final int errorCode;
    public final CNMLDevice device;

    public PostUpdateTask(DeviceUpdateReceiver deviceUpdateReceiver, int errorCode, CNMLDevice cnmlDevice) {
        receiver = deviceUpdateReceiver;
        this.errorCode = errorCode;
        device = cnmlDevice;
    }

    @Override
    public void run() {
        DeviceDetailFragment fragment = receiver.fragment;
        // Skipped before onActivityCreated sets screenController, or once the activity listener is
        // gone. Non-zero error codes are ignored, so the UI stays unchanged.
        if (fragment.screenController != null && DeviceDetailFragment.getActivityListener(fragment) != null) {

            // Only when the update succeeded (更新が成功した場合のみ)
            if (errorCode == 0) {

                // Update ScanSupportType parameter (scanSupportType パラメーターを更新する。)
                CNMLDevice onSentDevice = device;
                // Scan support type is updated before savePreference, so the saved data includes
                // it. The default session is replaced only when this device equals the default.
                ScanSupportFactory.updateScanSupportType(onSentDevice);

                // If it is the default device, set this device.
                // (デフォルトの機器であれば、この機器をセットする。)
                if (onSentDevice.equals(CNMLDeviceManager.getDefaultDevice())) {
                    SessionState.setDefault(onSentDevice);
                }

                // Save device information (機器情報を保存する。)
                CNMLDeviceManager.savePreference();

                // Display UI items based on acquired device (取得した機器から UI の項目を表示する。)
                fragment.updateUiItems(onSentDevice, errorCode);
                // Keep the updated device as the current device (更新した機器を現在の機器として保持する)
                ConfigIntSupplier.sCurrentDevice = onSentDevice;
            }
        }
    }
}
