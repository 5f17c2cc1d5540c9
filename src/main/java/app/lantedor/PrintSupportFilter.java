/*
 * Decides whether a device is offered for printing. It must be non-null and report print support,
 * and it is rejected if its model is on the unsupported list. It is accepted if its model is on
 * the supported list, and otherwise only with BDL or BDL JPEG support and a model name matching a
 * supported prefix.
 */
package app.lantedor;

import androidx.annotation.Nullable;

import jp.co.fenrovex.android.cnml.common.plist.CNMLSupportDeviceList;
import jp.co.fenrovex.android.cnml.common.plist.CNMLSupportPrefixList;
import jp.co.fenrovex.android.cnml.common.plist.CNMLUnSupportDeviceList;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceFilterInterface;

/**
 * デバイスのプリント対応フィルター
 *
 */
public final class PrintSupportFilter implements CNMLDeviceFilterInterface {

    /** プリント対応フィルタ */
    @Override
    public boolean isAvailableDevice(@Nullable final CNMLDevice device) {
        // デバイス nullチェック
        if (null == device) {
            return false;
        }

        // プリント対応チェック
        if (!device.isPrintSupport()) {
            return false;
        }

        // プリント非対応デバイス一覧チェック
        String modelName = device.getModelName();
        // The unsupported list is checked first, so a model on both lists is rejected.
        if (CNMLUnSupportDeviceList.agreeDevice(modelName)) {
            return false;
        }

        // プリント対応デバイス一覧チェック
        if (CNMLSupportDeviceList.agreeDevice(modelName)) {
            return true;
        }

        // フラグ及びプリント対応機種のチェック
        return (device.isBDLSupport() || device.isBDLJpegSupport())
                && CNMLSupportPrefixList.startWidh(modelName);
    }
}
