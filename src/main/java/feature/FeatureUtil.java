package feature;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.Nullable;

/**
 * 端末機能による機能制限の判定です。
 * Types: 1 capture and 2 QR code need a camera; 3 connection type and 9 BLE need Bluetooth LE.
 */
public final class FeatureUtil {
    private FeatureUtil() {
    }

    /**
     * 機能が制限されているか判定します。
     *
     * @param type 機能種別
     * @param context コンテキスト
     * @return true: 制限あり（端末がその機能を持たない）
     */
    public static boolean isRestricted(int type, @Nullable Context context) {
        if (context == null) {
            return false;
        }
        PackageManager manager = context.getPackageManager();
        switch (type) {
            case 1:
            case 2:
                return !manager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
            case 3:
            case 9:
                return !manager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
            default:
                return false;
        }
    }

}
