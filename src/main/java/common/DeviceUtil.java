package common;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.Nullable;

/**
 * 端末判定ユーティリティ。
 */
public final class DeviceUtil {
    private DeviceUtil() {
    }

    /** キー操作を制限する端末（PC型端末）か */
    public static boolean isKeyRestrictedDevice(@Nullable Context context) {
        if (context == null) {
            return false;
        }
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_PC);
    }
}
