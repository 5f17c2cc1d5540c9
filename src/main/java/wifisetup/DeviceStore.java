package wifisetup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.co.fenrovex.android.cnml.device.CNMLDevice;

/**
 * Wi-Fi 復帰の対象デバイスを保持する<br>
 * QRコード読み取りで接続先を変えたとき、見つかったデバイスをここに置く
 */
public final class DeviceStore {

    private static final DeviceStore INSTANCE = new DeviceStore();

    /** Wi-Fi 復帰の対象デバイス */
    @Nullable
    public CNMLDevice device;

    private DeviceStore() {
    }

    @NonNull
    public static DeviceStore getInstance() {
        return INSTANCE;
    }
}
