package c8;

import jp.co.fenrovex.android.cnml.device.CNMLDevice;

/**
 * 機器選択画面群で共有する状態です。
 */
public final class DeviceHolder {

    /** 機器一覧から詳細・設定画面へ渡す機器. */
    public static CNMLDevice selectedDevice;

    /** ステータス監視中フラグ. */
    public static boolean observing;

    private DeviceHolder() {
    }

    /** The device settings screen tracks selectedDevice when it opens. */
    public static boolean trackingEnabled;
}
