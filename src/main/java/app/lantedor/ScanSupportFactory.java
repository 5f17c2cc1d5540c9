/*
 * Creates BleDevice objects from attribute maps and records, per device, whether scanning is
 * supported. updateScanSupportType decides "1" or "0" from the function type, the controller
 * platform name and version, or a model list loaded once from an asset plist and cached in
 * PListItemHolderD.item. It stores the result under "ScanSupportType" in the device map, then logs
 * the model name, platform version and result.
 */
package app.lantedor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;

import app.plist.PListItemHolderD;
import bledevice.BleDevice;

import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.common.plist.CNMLPListLoader;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceFactoryInterface;

/**
 * デバイスをつくるファクトリー
 *
 */
public final class ScanSupportFactory implements CNMLDeviceFactoryInterface {

    /** スキャン対応種別定数：不可 */
    private static final String SCAN_TYPE_IMPOSSIBLE = "0";

    /** スキャン対応種別定数：可能 */
    private static final String SCAN_TYPE_POSSIBLE = "1";

    /** ログレベル */
    private static final int LOG_SUPPOR_DEBUG = 2;

    /** デバイスの生成 */
    @Override
    @Nullable
    public CNMLDevice createDevice(@Nullable final HashMap<String, String> map) {
        // A null map yields no device. Any other map, even an empty one, becomes a BleDevice.
        if (null == map) {
            return null;
        }

        return new BleDevice(map);
    }

    /**
     * 機種ごとのスキャン対応種別検索
     *
     * @param device デバイス情報
     */
    public static void updateScanSupportType(@NonNull final CNMLDevice device) {
        // スキャン対応種別
        String scanSupportType = SCAN_TYPE_IMPOSSIBLE;
        // A device whose function type is "1" skips every check and keeps "0".
        if (!PRINTER_USE_LIFESTYLE_TYPE_1.equals(device.getFunctionType())) {
            String controllerPlatformName = device.getFirmControllerPlatformName();
            int controllerPlatformVesion = device.getFirmControllerPlatformVersion();
            // Versions compare as plain integers: NCAP reporting 771 qualifies, while NCPP
            // reporting 770 falls through to the model-list lookup.
            if ((NCPP.equals(controllerPlatformName) && NCPP_VESION_771 <= controllerPlatformVesion)
                    ||
                    (NCAP.equals(controllerPlatformName) && NCAP_VESION_771 <= controllerPlatformVesion)
                    ||
                    NCPP2_LITE.equals(controllerPlatformName)) {
                // NCPP, NCAPは7.71以降、NCPP2-Liteは常に対応
                scanSupportType = SCAN_TYPE_POSSIBLE;
            } else {
                // リストで判定
                String modelName = device.getModelName();
                if (!CNMLJCmnUtil.isEmpty(modelName)) {
                    // The plist is read only while the cached item is null. If loading fails or
                    // yields something other than an array, nothing is cached and the next call
                    // tries again.
                    if (null == PListItemHolderD.item) {
                        CNMLPListLoader.Item item = CNMLPListLoader.loadFromAssets("driver/plist/ScanSupportDeviceList.plist");
                        if (item instanceof CNMLPListLoader.ArrayItem) {
                            PListItemHolderD.item = (CNMLPListLoader.ArrayItem) item;
                        }
                    }
                    if (null != PListItemHolderD.item) {
                        // Supported only when indexOf finds the model name in the array.
                        if (PListItemHolderD.item.indexOf(modelName) >= 0) {
                            // 対応機種
                            scanSupportType = SCAN_TYPE_POSSIBLE;
                        }
                    }
                }
            }
        }
        // The result is always written, so a device that fails every check is explicitly marked
        // "0" rather than left without the key.
        device.getMap().put("ScanSupportType", scanSupportType);

        // ログの出力
        // 機種名
        String printerName = device.getModelName();
        CNMLACmnLog.outStaticInfo(LOG_SUPPOR_DEBUG,
                ScanSupportFactory.class, "updateScanSupportType",
                "Model Name : " + printerName);

        // FW.Controller Platform Version
        int fwVersion = device.getFirmControllerPlatformVersion();
        CNMLACmnLog.outStaticInfo(LOG_SUPPOR_DEBUG,
                ScanSupportFactory.class, "updateScanSupportType",
                "Firm Controller Platform Version : " + fwVersion);

        // スキャン対応種別
        String scanSupportTypeStr;
        // The log shows a label for the stored value instead of the raw "0" or "1".
        if (SCAN_TYPE_POSSIBLE.equals(scanSupportType)) {
            scanSupportTypeStr = "SUPPORTED";
        } else {
            scanSupportTypeStr = "NOT_SUPPORTED";
        }
        CNMLACmnLog.outStaticInfo(LOG_SUPPOR_DEBUG,
                ScanSupportFactory.class, "updateScanSupportType",
                "Scan Support Type : " + scanSupportTypeStr);

    }

    /**
     * 機能タイプ：1
     */
    private static final String PRINTER_USE_LIFESTYLE_TYPE_1 = "1";

    /** プラットフォーム名 */
    private static final String NCPP = "NCPP";
    private static final String NCAP = "NCAP";
    /**
     * Matched by name alone; no version constant applies to this platform.
     */
    private static final String NCPP2_LITE = "NCPP2-Lite";

    /** NCPPのバージョン 7.71 を 771 としたもの */
    private static final int NCPP_VESION_771 = 771;

    /** NCAPのバージョン 7.71 を 771 としたもの */
    private static final int NCAP_VESION_771 = 771;
}
