package app.device.settings;

import androidx.annotation.NonNull;

import cpb.jp.co.canon.oip.android.opal.ui.activity.MainActivity;

import device.status.DeviceUpdateObserver;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;

/**
 * <H2>DeviceTrackingCallback</H2>
 * <P>追加更新結果コールバッククラス (Callback for the additional update result)</P>
 */
public final class DeviceTrackingCallback implements DeviceUpdateObserver.ResultCallback {

    /** Corresponding setting screen fragment (対応する設定画面フラグメント) */
    @NonNull
    public final DeviceDetailFragment fragment;

    /**
     * <P>Constructor</P>
     * @param currentFragment DeviceDetailFragment
     */
    public DeviceTrackingCallback(DeviceDetailFragment currentFragment) {
        fragment = currentFragment;
    }

    /**
     * Discovery is stopped first on the calling thread, then the UI work is posted.
     * requireActivity throws if the fragment is detached. The which argument is not used.
     */
    @Override
    public void onResult(@NonNull CNMLDevice device, int which, int result) {

        // Stop device tracking (デバイス追跡を停止する)
        DeviceDetailFragment.stopDeviceDiscovery(((MainActivity) fragment.requireActivity()).printerRegistrar);

        // Update the UI on the UI thread (UIスレッドでUIを更新する)
        fragment.mainHandler.post(new UpdateFinishedTask(this, device, result));
    }
}
