/*
 * Supplies the fixed list of device attribute keys to refresh. A static initializer fills one
 * shared list at class load, four keys per call through DeviceUtil.addFourStrings plus three
 * single adds, giving 31 keys in insertion order. get() hands out that same list.
 */
package app.lantedor;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.android.cnml.device.CNMLDeviceUpdateKeyInterface;

/**
 * デバイスのアップデートをかける項目リスト
 *
 */
public final class UpdateKeyList implements CNMLDeviceUpdateKeyInterface {

    // 更新する項目リスト
    public static final ArrayList<String> updateKeys = new ArrayList<>();

    static {
        // デバイス情報
        DeviceUtil.addFourStrings(
                updateKeys,
                // Mac アドレス
                "MACAddress",
                // モデル名
                "ModelName",
                // プロダクト名
                "CanPdInfoProductName",
                // デバイス名
                "DeviceName"
        );
        // The keys land in call order, so position in the list follows the sequence of these
        // groups.
        DeviceUtil.addFourStrings(
                updateKeys,
                // IPアドレス
                "IPAddress",
                // デバイス機能タイプ
                "FunctionType",
                // 紙送り方向
                "PrintFeedDirection",
                // プリント対応種別
                "PrintSupportType"
        );
        // ArrayList keeps duplicates, so repeating a key here would make it appear twice in the
        // list.
        DeviceUtil.addFourStrings(
                updateKeys,
                // BDL対応種別
                "BDLSupportType",
                // BDLイメージ対応種別
                "BDLImageSupportType",
                // JPEG対応種別
                "BDLJPEGSupportType",
                // PDFDirect対応種別
                "PDFDirectSupportType"
        );
        DeviceUtil.addFourStrings(
                updateKeys,
                // EFI フラグ
                "IsEFI",
                // カラー対応フラグ
                "IsColor",
                // ローカライズ文字セット
                "LocalizationCharacterSet",
                // ステータスコード
                "MFPStatusCode"
        );

        DeviceUtil.addFourStrings(
                updateKeys,
                // エンジン種別
                "Engine",
                // WebDAVスキャン対応種別
                "WebDAVScanSupportType",
                // 原稿送り対応種別
                "DocumentFeederSupportType",
                // ファーム名
                "FirmMainName"
        );

        DeviceUtil.addFourStrings(
                updateKeys,
                // ファームバージョン
                "FirmMainVersion",
                // コントローラープラットフォーム名
                "FirmControllerPlatformName",
                // コントローラープラットフォームバージョン
                "FirmControllerPlatformVersion",
                // デバイス種別
                "DeviceType"
        );

        // After this last group the list holds 28 entries; the three single adds below bring it to
        // 31.
        DeviceUtil.addFourStrings(
                updateKeys,
                // PlatformId
                "PlatformId",
                // PlatformIdVersion
                "PlatformIdVersion",
                // SSE Service Available
                "IsSSEServiceSupported",
                // デバイス番号
                "DeviceNumber"
        );
        // SSE Mac Address
        updateKeys.add("SSEMACAddress");

        // デフォルト言語
        updateKeys.add("DefaultLanguage");
        // IVEC対応
        updateKeys.add("IsIVEC");
    }

    /**
     * get() returns the shared instance rather than a copy, so any change a caller makes to it is
     * seen by every later caller and by updateKeys.
     */
    @Override
    public List<String> get() {
        return updateKeys;
    }
}
