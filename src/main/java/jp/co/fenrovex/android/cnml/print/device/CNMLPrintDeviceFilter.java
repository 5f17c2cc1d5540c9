/*
 * Decides whether a discovered device is offered for printing. The checks run in a fixed order and
 * the first decisive one wins. Null devices and devices without print support are rejected, and an
 * exclusion list by model name overrides everything else. An inclusion list then accepts outright.
 * Otherwise only devices that support either BDL mode pass, through a model-name prefix, a minimum
 * platform ID version or a specific platform ID.
 */
package jp.co.fenrovex.android.cnml.print.device;

import androidx.annotation.Nullable;

import jp.co.fenrovex.android.cnml.common.plist.CNMLSupportDeviceList;
import jp.co.fenrovex.android.cnml.common.plist.CNMLSupportPrefixList;
import jp.co.fenrovex.android.cnml.common.plist.CNMLUnSupportDeviceList;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceFilterInterface;

/**
 * デバイスフィルタリングクラス
 *    対象デバイスの判定を行う。
 *
 */
public class CNMLPrintDeviceFilter implements CNMLDeviceFilterInterface {

    /*-[Private Constant Value]--------------------------------------------*/
    /** プラットフォームID取得可能なバージョン */
    private static final int SUPPORT_PLATFORM_ID_VERSION = 0x0303;

    /*-[Constructor]------------------------------------------------------*/
    /**
     * コンストラクタ
     */
    public CNMLPrintDeviceFilter() {
    }

    /*-[Public Method]----------------------------------------------------*/
    @Override
    public boolean isAvailableDevice(@Nullable CNMLDevice device) {
        if (device == null) {
            return false;
        }

        // 印刷サポートデバイスの判定 --------------------------------------
        if (!device.isPrintSupport()) {
            return false;
        }

        // 除外モデル名リストのチェック -----------------------------------
        String modelName = device.getModelName();
        // Checked before the support list, so a model name that appears on both lists is rejected.
        if (CNMLUnSupportDeviceList.agreeDevice(modelName)) {
            return false;
        }

        // 対象モデル名リストのチェック -----------------------------------
        if (CNMLSupportDeviceList.agreeDevice(modelName)) {
            return true;
        }

        // 対象BDL対応機種かの判定 -----------------------------------------
        if (device.isBDLSupport() || device.isBDLJpegSupport()) {
            // 対象モデル名プリフィックスのチェック -----------------------------
            if (CNMLSupportPrefixList.startWidh(modelName)) {
                return true;
            }
            // プラットフォームIDバージョンのチェック(バージョン指定) -------------------
            if (device.getPlatformIdVersion() >= SUPPORT_PLATFORM_ID_VERSION) {
                // Reached only when the prefix did not match, and any version at or above
                // SUPPORT_PLATFORM_ID_VERSION passes.
                return true;
            }
            // プラットフォームIDチェック -------------------------
            if (device.getPlatformId() == 101) {
                return true;
            }
        }

        // Ends here when no list matched and the device either lacks both BDL flags or failed all
        // three BDL tests.
        return false;
    }
}
