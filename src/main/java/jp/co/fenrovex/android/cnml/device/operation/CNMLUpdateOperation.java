package jp.co.fenrovex.android.cnml.device.operation;

import android.Manifest;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Future;

import jp.co.fenrovex.android.cnml.common.CNMLACmnLanguageUtil;
import jp.co.fenrovex.android.cnml.common.CNMLJCmnIconv;
import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.common.CNMLNetwork;
import jp.co.fenrovex.android.cnml.common.operation.CNMLOperation;
import jp.co.fenrovex.android.cnml.common.operation.CNMLOperationManager;
import jp.co.fenrovex.android.cnml.common.plist.CNMLDeviceStaticInfo;
import jp.co.fenrovex.android.cnml.common.plist.CNMLUnSupportPDFDirectDeviceList;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLSnmpSettingInfo;
import jp.co.fenrovex.android.cnml.type.CNMLAddressFamily;

/**
 * Runs as an operation through run() and is also the receiver of the reverse DNS lookup it starts,
 * so the lookup result arrives through dnsReverseNameOperationFinishNotify on another thread while
 * run() is still querying the device.
 */
public class CNMLUpdateOperation extends CNMLOperation implements CNMLDNSReverseNameOperation.ReceiverInterface {

    // ---------------------------------------------------
    // ■定数定義
    // ---------------------------------------------------
    
    /**
     * 逆引き待ちループの回数
     */
    private static final int REVERSE_NAME_WAIT_COUNT         = 20;

    /**
     * 逆引き待ちループの待機時間
     */
    private static final int REVERSE_NAME_WAIT_MSEC          = 100;

    /**
     * バージョン情報配列：メインバージョンの位置
     */
    private static final int VERSION_INFO_ARRAY_INDEX_MAIN_VERSION =
            0;

    /**
     * バージョン情報配列：メイン名の位置
     */
    private static final int VERSION_INFO_ARRAY_INDEX_MAIN_NAME =
            1;

    /**
     * バージョン情報配列：コントローラープラットフォームバージョンの位置
     */
    private static final int VERSION_INFO_ARRAY_INDEX_CONTROLLER_PLATFORM_VERSION =
            2;

    /**
     * バージョン情報配列：コントローラープラットフォーム名の位置
     */
    private static final int VERSION_INFO_ARRAY_INDEX_CONTROLLER_PLATFORM_NAME =
            3;

    /**
     * 配列をこの数取得する。
     */
    private static final int VERSION_INFO_ARRAY_SIZE =
            4;

    /**
     * 言語名が取得可能な位置
     */
    private static final int LOCALE_INFO_ARRAY_INDEX_LANGUAGE =
            0;

    /**
     * 国名が取得可能な位置
     */
    private static final int LOCALE_INFO_ARRAY_INDEX_COUNTRY =
            1;

    /**
     * 配列をこの数取得する。
     */
    private static final int LOCALE_INFO_ARRAY_SIZE =
            2;

    /**
     * 供給品の色数
     */
    private static final int SUPPLIES_INFO_COLOR_NUM =
            4;


    /**
     * 印刷サポート種別フラグ：BooklayoutImageDirectは印刷サポート
     */
    private static final int BDL_SUPPORT =
            0x01;

    /**
     * 印刷サポート種別フラグ：BooklayoutImageDirectは画像印刷サポート
     */
    private static final int BDL_IMAGE_SUPPORT =
            0x02;

    /**
     * 印刷サポート種別フラグ：BooklayoutImageDirectはJPEG印刷サポート
     */
    private static final int BDL_JPEG_SUPPORT =
            0x04;

    /**
     * 印刷サポート種別フラグ：PDFDirect印刷サポート
     */
    private static final int PDF_DIRECT_SUPPORT =
            0x08;
    
    /**
     * 印刷サポート種別フラグ:OEM機
     */
    private static final int IS_OEM = 
            0x10;

    /**
     * キャラクターセット：UTF8
     */
    private static final long CHARACTERSET_UTF8 =
            106;
    
    /**
     * WebDAVScanSupportType / DocumentFeederSupportType を取得可能なPlatformIdVersion（PlatformId 0x64）
     */
    private static final int XPT2_WEB_DAV_SUPPORT_PLATFORM_ID_VERSION = 0x303;

    /**
     * DocumentFeederSupportType を取得可能なPlatformIdVersion（PlatformId 200）
     */
    private static final int NCA_CAN_GET_DOCUMENT_FEEDER_SUPPORT_TYPE_ID_VERSION = 0x401;

    /**
     * 取得対象プロパティの一覧
     */
    @NonNull
    private final List<String> mKeys;

    /**
     * 取得した機種の情報
     */
    @NonNull
    private final HashMap<String, String> mDeviceData = new HashMap<>();

    /**
     * 送受信デバイスのIPアドレス
     */
    @Nullable
    private final String mAddress;

    /**
     * 通知先
     */
    @Nullable
    private ReceiverInterface mReceiver;

    /**
     * 送受信デバイスのMACアドレス
     */
    @Nullable
    private final String mMacAddress;

    /**
     * 機種名
     */
    @Nullable
    private final String mModelName;

    /**
     * CanPdInfoで取得した機種名
     */
    @Nullable
    private final String mCanPdInfoProductName;

    /**
     * 逆引き処理のFuture
     */
    @Nullable
    private volatile Future<?> mReverseNameFuture = null;

    /**
     * 逆引き結果のDNS名
     */
    @Nullable
    private volatile String mDNSName = null;

    /**
     * CPCA管理者権限の有無
     */
    private final boolean mIsAvailableCPCAAdmin;

    /**
     * WebDAVの取得可否情報
     */
    private final boolean mCanGetWebDAVInfo;

    /**
     * CNMLAddressFamily
     */
    @NonNull
    private final CNMLAddressFamily mAddressFamily;

    /**
     * SNMP 設定情報
     */
    @NonNull
    private final CNMLSnmpSettingInfo mSnmpSettingInfo; 

    // ネイティブライブラリの読み込み
    static {
        // Every native method below is resolved against this library; System.loadLibrary throws
        // UnsatisfiedLinkError when it cannot be found, which makes initialization of this class
        // fail before any instance exists.
        System.loadLibrary("mprint");
    }
    
    // ---------------------------------------------------
    // ■ネイティブメソッド
    // ---------------------------------------------------
    /**
     * @fn private static native Object nativeCnmlUpdateOpen(
     *             String address, long nSocketTimeOut,
     *             String snmpCommunityName, long addressFamily,
     *             long snmpVersion, String snmpV3UserName,
     *             long snmpV3SecurityLevel, long snmpV3AuthAlgorithm,
     *             String snmpV3AuthPassword, long snmpV3PrivAlgorithm,
     *             String snmpV3PrivPassword)
     * @brief CPCAアクセスに必要なオブジェクトを取得する。<BR>
     *
     * @param[in] address IPアドレス
     * @param[in] nSocketTimeOut タイムアウト時間
     * @param[in] snmpCommunityName SNMP コミュニティ名
     * @param[in] addressFamily アドレスファミリ
     * @param[in] snmpVersion snmpバージョン
     * @param[in] snmpV3UserName V3 ユーザ名
     * @param[in] snmpV3SecurityLevel V3 セキュリティレベル
     * @param[in] snmpV3AuthAlgorithm V3 認証アルゴリズム
     * @param[in] snmpV3AuthPassword V3 認証パスワード
     * @param[in] snmpV3PrivAlgorithm V3 プライバシーアルゴリズム
     * @param[in] snmpV3PrivPassword V3 プライバシーパスワード
     *
     * @return CPCAアクセスに必要Updateオブジェクト
     */
    @Nullable
    private static native Object nativeCnmlUpdateOpen(
            String address, long nSocketTimeOut,
            String snmpCommunityName, long addressFamily,
            long snmpVersion, String snmpV3UserName,
            long snmpV3SecurityLevel, long snmpV3AuthAlgorithm,
            String snmpV3AuthPassword, long snmpV3PrivAlgorithm,
            String snmpV3PrivPassword);

    /**
     * @fn private static native int nativeCnmlUpdateGetLastResult()
     * @brief 直前のCPCAアクセス結果を取得する。<BR>
     *
     * @return 直前のCPCAアクセス結果
     */
    private static native int nativeCnmlUpdateGetLastResult();

    /**
     * @fn private static native void nativeCnmlUpdateClose(Object parser)
     * @brief CPCAアクセスに必要なオブジェクトを解放する。
     *
     * @param[in] parser CPCAアクセスに必要なオブジェクト
     */
    private static native void nativeCnmlUpdateClose(Object parser);

    /**
     * @fn private static native String nativeCnmlUpdate(
     *             String key, Object parser)
     * @brief 機種の持つ情報を取得する。<BR>
     *
     * @param[in] key プロパティキー
     * @param[in] parser CPCAアクセスに必要なオブジェクト
     *
     * @return プロパティキーに対応する値
     */
    @Nullable
    private static native String nativeCnmlUpdate(String key, Object parser);

    /**
     * @fn private static native long nativeCnmlUpdateGetStatusBits(Object parser)
     * @brief 機器のステータスを取得する。
     *
     * @param[in] parser CPCAアクセスに必要なオブジェクト
     *
     * @return ステータス(ビットマスク)
     */
    private static native long nativeCnmlUpdateGetStatusBits(Object parser);

    /**
     * @fn private static native byte[] nativeCnmlUpdateGetDeviceName(Object parser)
     * @brief 機種のフレンドリ名を取得する<BR>
     *
     * @param[in] parser CPCAアクセスに必要なオブジェクト
     *
     * @return 機種のフレンドリ名
     */
    @Nullable
    private static native byte[] nativeCnmlUpdateGetDeviceName(Object parser);

    /**
     * @fn private static native int nativeCnmlUpdateGetPrintSupportTypeBits(
     *             Object parser)
     * @brief 印刷サポート種別のビット情報を取得する。<BR>
     *
     * @param[in] parser CPCAアクセスに必要なオブジェクト
     *
     * @return 印刷サポート種別のビットマスク
     */
    private static native int nativeCnmlUpdateGetPrintSupportTypeBits(Object parser);

    /**
     * @fn private static native String[] nativeCnmlUpdateGetVersionInfo(
     *             Object parser, boolean isAvailableCPCAAdmin)
     * @brief ファームバージョン情報を取得する。<BR>
     *
     * @param[in] parser CPCAアクセスに必要なオブジェクト
     * @param[in] isAvailableCPCAAdmin CPCA管理者権限の有無
     *
     * @return ファームバージョン情報の配列
     */
    @Nullable
    private static native String[] nativeCnmlUpdateGetVersionInfo(
    		Object parser, boolean isAvailableCPCAAdmin);

    /**
     * @fn private static native long nativeCnmlUpdateGetLocalizationCharacterSet(Object parser)
     * @brief 機種のフレンドリ名を取得するための文字コードを取得する。<BR>
     *
     * @param[in] parser CPCAアクセスに必要なオブジェクト
     *
     * @return 文字コードのIANAコード。
     */
    private static native long nativeCnmlUpdateGetLocalizationCharacterSet(Object parser);


    /**
     * @fn private static native int nativeCnmlUpdateGetSuppliesInfo(
     *          Object parser, String[] supplies, long[] remains)
     * @brief 供給品情報を取得する。
     *
     * @param[in] parser CPCAアクセスに必要なオブジェクト
     * @param[out] supplies 供給品の名前
     * @param[out] remains 供給品の残量
     *
     * @return 処理結果
     */
    private static native int nativeCnmlUpdateGetSuppliesInfo(Object parser, String[] supplies, long[] remains);
    
    /**
     * @fn private static native String[] nativeCnmlUpdateGetLocaleInfo(Object parser,
     *          boolean isAvailableCPCAAdmin)
     * @brief ロケール情報を取得する。
     *
     * @param[in] parser CPCAアクセスに必要なオブジェクト
     * @param[in] isAvailableCPCAAdmin CPCA管理者権限の有無
     *
     * @return ロケール情報の配列
     */
    @Nullable
    private static native String[] nativeCnmlUpdateGetLocaleInfo(Object parser, boolean isAvailableCPCAAdmin);
    
    
    /**
     * @fn private static native boolean nativeCnmlUpdateIsSSEServiceSupportedInfo(
     *             Object parser, boolean isAvailableCPCAAdmin)
     * @brief SSEサービスのサポートの有無を取得する。
     *
     * @param[in] parser CPCAアクセスに必要なオブジェクト
     * @param[in] isAvailableCPCAAdmin CPCA管理者権限の有無
     *
     * @return SSEサービスサポートの有無
     */
    private static native boolean nativeCnmlUpdateIsSSEServiceSupportedInfo(Object parser, boolean isAvailableCPCAAdmin);

    /**
     * @fn private static native String nativeCnmlUpdateGetDeviceNumberInfo(
     *             Object parser, boolean isAvailableCPCAAdmin)
     * @brief デバイス番号を取得する。
     *
     * @param[in] parser CPCAアクセスに必要なオブジェクト
     * @param[in] isAvailableCPCAAdmin CPCA管理者権限の有無
     *
     * @return デバイス番号
     */
    @Nullable
    private static native String nativeCnmlUpdateGetDeviceNumberInfo(Object parser, boolean isAvailableCPCAAdmin);

    /**
     * 応答通知インターフェイス。
     */
    public interface ReceiverInterface {

        /**
         * 完了通知。<BR>
         * 取得が完了した際に通知する。<BR>
         *
         * @param[in] sender 通知元
         * @param[in] data 取得した機種の情報。<BR>
         *                 nullの場合取得に失敗している。<BR>
         * @param[in] errorCode エラーコード<BR>
         *                 0 処理成功<BR>
         *                 1 処理失敗<BR>
         *                 2 処理中止<BR>
         */
        void updateOperationFinishNotify(
                @NonNull CNMLUpdateOperation sender,
                @Nullable HashMap<String, String> data, int errorCode);
    }

    /**
     * @fn public CNMLUpdateOperation(
     *            String address, String macAddress, String modelName,
     *            String canPdInfoProductName,
     *            boolean isAvailableCPCAAdmin, boolean canGetWebDAVInfo,
     *            List<String> keys,
     *            CNMLAddressFamily addressFamily, CNMLSnmpSettingInfo snmpSettingInfo)
     * @brief コンストラクタ。
     * 
     * @param[in] address IPアドレス。
     * @param[in] macAddress MACアドレス。<BR>
     *                       取得したMACアドレスと一致しない場合は失敗とする。<BR>
     * @param[in] modelName 機種名。<BR>
     *                      機器から機種名を取得しない場合に使用する。<BR>
     * @param[in] canPdInfoProductName 機種名。<BR>
     *                      CanPdInfo で取得した機種名
     * @param[in] isAvailableCPCAAdmin CPCA管理者権限の有無
     * @param[in] canGetWebDAVInfo WebDAVの情報を取得可能か否か。
     * @param[in] keys         取得するキーの一覧。
     * @param[in] addressFamily 接続デバイスのアドレスファミリ。
     * @param[in] snmpSettingInfo SNMP 設定情報。
     */
    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    public CNMLUpdateOperation(
            @Nullable String address, @Nullable String macAddress,
            @Nullable String modelName, @Nullable String canPdInfoProductName,
            boolean isAvailableCPCAAdmin,
            boolean canGetWebDAVInfo,
            @Nullable List<String> keys,
            @NonNull CNMLAddressFamily addressFamily, @NonNull CNMLSnmpSettingInfo snmpSettingInfo) {
        // Only stores configuration; no network traffic happens until run(). A non-null
        // mMacAddress is the expected MAC that run() compares exactly with the one the device
        // reports, and mModelName is the model name run() uses when ModelName is not among the
        // keys.
        mAddress = address;
        mMacAddress = macAddress;
        mModelName = modelName;
        mCanPdInfoProductName = canPdInfoProductName;
        mIsAvailableCPCAAdmin = isAvailableCPCAAdmin;
        mCanGetWebDAVInfo = canGetWebDAVInfo;

        // 呼び出し側のリストの変更に影響されないようにコピーする。
        if (keys != null) {
            mKeys = new ArrayList<>(keys);
        } else {
            // A null key list becomes an empty one, so run() never opens a handle, bRet stays
            // false and the receiver gets error code 1 (or 2 if canceled).
            mKeys = new ArrayList<>();
        }
        // Both objects are dereferenced in updateOpen to build the native open call, so they must
        // be non-null by the time run() reaches that point.
        mAddressFamily = addressFamily;
        mSnmpSettingInfo = snmpSettingInfo;
    }

    /**
     * Whether DocumentFeederSupportType can be got by PlatformId and PlatformIdVersion.
     *
     * @return the boolean
     */
    private boolean canGetDocumentFeederSupportTypeForNCA() {
        // Decides from values already stored in mDeviceData, so it gives a meaningful answer only
        // after run() has fetched PlatformId and PlatformIdVersion. For example, PlatformId 200
        // with version 0x401 (1025) qualifies, while version 0x400 (1024) or any other PlatformId
        // does not.
        String str;
        int nPlatFormId;
        int nPlatFormIdVersion;
        boolean canGet;
        canGet = false;
        
        //Setting PlatFormId Version
        str = mDeviceData.get("PlatformId");
        // 0 is passed as the fallback to stringToInt, so an absent or unparsable PlatformId yields
        // 0, which never equals 200 and leaves canGet false.
        nPlatFormId = CNMLJCmnUtil.stringToInt(str, 0);
        str = mDeviceData.get("PlatformIdVersion");
        nPlatFormIdVersion = CNMLJCmnUtil.stringToInt(str, 0);
        
        //Check if PlatFormId and Version defined available or not
        if ((nPlatFormId == 200) && (nPlatFormIdVersion >= NCA_CAN_GET_DOCUMENT_FEEDER_SUPPORT_TYPE_ID_VERSION)) {
            canGet = true;
        }
        
        return canGet;
    }
    
    
    /**
     * Can get web dav scan info boolean.
     *
     * @return the boolean
     */
    private boolean canGetWebDAVScanInfo() {
        // Used by run() to gate both WebDAVScanSupportType and DocumentFeederSupportType. The
        // constructor flag wins outright; otherwise the answer comes from PlatformId and
        // PlatformIdVersion stored earlier in mDeviceData. Examples: PlatformId 0x65 with any
        // version gives true; 0x64 with 0x303 gives true; 0x64 with 0x302 gives false; any other
        // id gives false.
        String str;
        boolean canGet;
        int nPlatFormIdVersion;
        int nPlatFormId;
        // The caller specified that WebDAV info can be got
        if (mCanGetWebDAVInfo) {
            // Returning here lets the WebDAV and document feeder queries run even when PlatformId
            // was never fetched or is unknown.
            return true;
        }

        // Next, check as the condition
        canGet = false;

        // Setting PlatformId Version
        str = mDeviceData.get("PlatformId");
        // As in canGetDocumentFeederSupportTypeForNCA, 0 is the fallback for a missing or
        // unparsable entry, and 0 matches neither platform rule below.
        nPlatFormId = CNMLJCmnUtil.stringToInt(str, 0);
        str = mDeviceData.get("PlatformIdVersion");
        nPlatFormIdVersion = CNMLJCmnUtil.stringToInt(str, 0);

        // PlatformId 0x65 is always supported
        if (nPlatFormId == 0x65) {
            // For this id the version is not looked at.
            canGet = true;
        }

        // PlatformId 0x64 is supported from the defined version
        if (nPlatFormId == 0x64 && nPlatFormIdVersion >= XPT2_WEB_DAV_SUPPORT_PLATFORM_ID_VERSION) {
            // The two checks test different ids, so at most one of them can set canGet for a given
            // device.
            canGet = true;
        }

        return canGet;
    }

    /**
     * Returns true as soon as any string in contains appears in targetKeys; run() uses it to
     * decide whether a group of keys needs one shared native query. Either argument being null
     * gives false, and so does an empty contains array. Each probe is a linear List.contains, so
     * the cost grows with both list sizes.
     */
    private boolean isContainsKey(@Nullable List<String> targetKeys, @Nullable String[] contains) {
        boolean bRet = false;

        if (targetKeys == null || contains == null) {
            return bRet;
        }

        for (String key : contains) {
            if (targetKeys.contains(key)) {
                // One match is enough, so the remaining entries are not checked.
                bRet = true;
                break;
            }
        }
        return bRet;
    }

	/**
     * 引数として渡された Future が実行中かどうかを判定して返す
     */
    private static boolean isOperating(@Nullable Future<?> future) {
        // A Future counts as running only when it is non-null, not cancelled and not done; setting
        // the field to null is how dnsReverseNameOperationFinishNotify and the finally block of
        // run() mark the lookup as finished.
        return (future != null && !future.isCancelled() && !future.isDone());
    }

    /**
     * 逆引き結果の取得。<BR>
     * 逆引きの完了を待ち、DNS名をAddressに格納する。<BR>
     *
     * @param[in] parser CPCAアクセスに必要なオブジェクト
     */
    private void putAddress(@Nullable Object parser) {
        // The parser argument is not used; the value comes from mDNSName, which the lookup
        // callback writes. When the lookup is still running this blocks run() for a bounded time
        // before reading the result.
        String str;

        // If the lookup has already finished or was never started, the waiting loop is skipped and
        // the current mDNSName is used directly.
        if (isOperating(mReverseNameFuture)) {
            int i = 0;
            // Stops as soon as the lookup finishes, the operation is canceled, or
            // REVERSE_NAME_WAIT_COUNT turns have passed; with 20 turns of up to
            // REVERSE_NAME_WAIT_MSEC (100) each, the wait is bounded at roughly two seconds.
            while (
                    isOperating(mReverseNameFuture) &&
                    !super.isCanceled() &&
                    i < REVERSE_NAME_WAIT_COUNT) {
                // Object.wait must be called while holding this object's monitor or it throws
                // IllegalMonitorStateException; waiting releases the monitor, so setReceiver is
                // not blocked meanwhile.
                synchronized (this) {
                    try {
                        this.wait(REVERSE_NAME_WAIT_MSEC);
                    }
                    catch (Exception ex) {
                        // An interrupt surfaces here as InterruptedException; it is logged and the
                        // loop ends early, falling through to read whatever mDNSName holds.
                        CNMLACmnLog.out(ex);
                        break;
                    }
                }
                i++;
            }
        }
        // The volatile field is read once into a local. If the lookup timed out, was canceled or
        // returned no name, it is null and Address is simply left out of the result map.
        str = mDNSName;
        if (str != null) {
            mDeviceData.put("Address", str);
        }
    }

    /**
     * デバイス番号の取得。<BR>
     *
     * @param[in] parser CPCAアクセスに必要なオブジェクト
     */
    private void putDeviceNumberInfo(@Nullable Object parser) {
        // Follows the pattern of the other put helpers: one native query, then
        // nativeCnmlUpdateGetLastResult for its status. A failure only leaves DeviceNumber out of
        // the map; it does not change bRet in run().
        String str;
        int result;

        str = nativeCnmlUpdateGetDeviceNumberInfo(parser, mIsAvailableCPCAAdmin);
        result = nativeCnmlUpdateGetLastResult();
        // A zero result with a null string is treated like a failure so no null value is stored.
        if (result != 0 || str == null) {
            return;
        }
        mDeviceData.put("DeviceNumber", str);
    }

    /**
     * ファームウェア情報の取得。<BR>
     *
     * @param[in] parser CPCAアクセスに必要なオブジェクト
     */
    private void putFirmVersion(@Nullable Object parser) {
        // Needs an array of at least VERSION_INFO_ARRAY_SIZE (4) entries in the native order main
        // version, main name, controller platform version, controller platform name; note that
        // names and versions interleave, so the indices are not in the order the keys are written.
        // All four keys are stored even when only one was requested, and a null element is stored
        // as a null value.
        String[] ary;
        int result;

        ary = nativeCnmlUpdateGetVersionInfo(parser, mIsAvailableCPCAAdmin);
        result = nativeCnmlUpdateGetLastResult();
        // A nonzero result, a null array or a short array leaves all four Firm* keys absent
        // without affecting the overall result.
        if (result != 0 || ary == null || ary.length < VERSION_INFO_ARRAY_SIZE) {
            return;
        }
        // Main, controller platform
        mDeviceData.put("FirmMainName", ary[VERSION_INFO_ARRAY_INDEX_MAIN_NAME]);
        mDeviceData.put("FirmMainVersion", ary[VERSION_INFO_ARRAY_INDEX_MAIN_VERSION]);
        mDeviceData.put("FirmControllerPlatformName", ary[VERSION_INFO_ARRAY_INDEX_CONTROLLER_PLATFORM_NAME]);
        mDeviceData.put("FirmControllerPlatformVersion",
                ary[VERSION_INFO_ARRAY_INDEX_CONTROLLER_PLATFORM_VERSION]);
    }

    /**
     * SSEサービスサポートの有無の取得。<BR>
     *
     * @param[in] parser CPCAアクセスに必要なオブジェクト
     */
    private void putIsSSEServiceSupportedInfo(@Nullable Object parser) {
        boolean flag;
        int result;

        // On success the flag is stored as the string "true" or "false" via String.valueOf; on
        // failure IsSSEServiceSupported is left out.
        flag = nativeCnmlUpdateIsSSEServiceSupportedInfo(parser, mIsAvailableCPCAAdmin);
        result = nativeCnmlUpdateGetLastResult();
        if (result != 0) {
            return;
        }
        mDeviceData.put("IsSSEServiceSupported", String.valueOf(flag));
    }
    
    /**
     * 言語情報の取得。<BR>
     *
     * @param[in] parser CPCAアクセスに必要なオブジェクト
     */
    private void putLocaleInfo(@Nullable Object parser) {
        // Needs at least LOCALE_INFO_ARRAY_SIZE (2) entries, language first and country second.
        // Each is stored only when non-null, so Language can be present without Country and the
        // other way round.
        String str;
        String[] ary;
        int result;
        
        ary = nativeCnmlUpdateGetLocaleInfo(parser, mIsAvailableCPCAAdmin);
        result = nativeCnmlUpdateGetLastResult();
        if (result != 0 || ary == null || ary.length < LOCALE_INFO_ARRAY_SIZE) {
            return;
        }
        str = ary[LOCALE_INFO_ARRAY_INDEX_LANGUAGE];
        if (str != null) {
            mDeviceData.put("Language", str);
        }
        str = ary[LOCALE_INFO_ARRAY_INDEX_COUNTRY];
        if (str != null) {
            mDeviceData.put("Country", str);
        }
    }
    
    /**
     * 文字コードの取得。<BR>
     * UTF8以外の場合は端末の文字コードを格納する。<BR>
     *
     * @param[in] parser CPCAアクセスに必要なオブジェクト
     */
    private void putLocalizationCharacterSet(@Nullable Object parser) {
        // The entry is written only when the device reports a character set other than
        // CHARACTERSET_UTF8, and the value stored is this handset's character set from
        // CNMLACmnLanguageUtil.getCharacterSet, not the device's code. Whether the entry exists is
        // what the DeviceName branch of putResultData checks to decide on conversion.
        String charaset;
        long ret;
        int result;
        
        ret = nativeCnmlUpdateGetLocalizationCharacterSet(parser);
        result = nativeCnmlUpdateGetLastResult();
        // A failed query and a UTF-8 device both leave the key absent, so DeviceName bytes are
        // then decoded directly without conversion.
        if (result != 0 || ret == CHARACTERSET_UTF8) {
            return;
        }
        charaset = CNMLACmnLanguageUtil.getCharacterSet();
        mDeviceData.put("LocalizationCharacterSet", charaset);
    }

    /**
     * 機種情報の取得。<BR>
     *
     * @param[in] key キー
     * @param[in] parser CPCAアクセスに必要なオブジェクト
     *
     * @return 成功/失敗
     */
    private boolean putResultData(
            @Nullable String key, @Nullable Object parser) {
        // Fetches one key and stores it in mDeviceData, returning true only when the native status
        // was 0. DeviceName, MFPStatusCode and all other keys take different native calls; for
        // DeviceName no status is read, so errorCode stays 0 and the key is stored, as null when
        // the native call returned null.
        boolean bRet;
        int errorCode;
        String str;
        String ip;
        long statusCode;
        byte[] friendlyName;
        String characterSet;

        ip = null;
        str = null;

        // Either argument null returns false without touching the map.
        if (key == null || parser == null) {
            return false;
        }

        errorCode = 0;

        // The friendly name comes back as raw bytes. Without a LocalizationCharacterSet entry they
        // are decoded with the platform default charset; with one, they are converted through
        // CNMLJCmnIconv.encodeString using that stored charset name.
        if (key.equals("DeviceName")) {
            friendlyName = nativeCnmlUpdateGetDeviceName(parser);
            if (friendlyName != null) {
                characterSet = mDeviceData.get("LocalizationCharacterSet");
                if (characterSet == null) {
                    str = new String(friendlyName);
                } else {
                    byte[] buf = null;
                    // A zero-length name skips conversion, and a null conversion result, like an
                    // empty name, ends up as the empty string.
                    if (friendlyName.length > 0) {
                        buf = CNMLJCmnIconv.encodeString(friendlyName, characterSet, null, 0, null);
                    }
                    if (buf != null) {
                        str = new String(buf);
                    } else {
                        str = "";
                    }
                }
            }
        }
        else if (key.equals("MFPStatusCode")) {
            // The status bitmask is stored as its decimal string, e.g. bits 5 become "5"; on a
            // nonzero status str stays null and the method returns false.
            statusCode = nativeCnmlUpdateGetStatusBits(parser);
            errorCode = nativeCnmlUpdateGetLastResult();
            if (errorCode == 0) {
                str = String.valueOf(statusCode);
            }
        }
        else {
            // Any other key is passed through to the native side as is; a zero status with a null
            // value still counts as success and stores null.
            str = nativeCnmlUpdate(key, parser);
            errorCode = nativeCnmlUpdateGetLastResult();
        }

        if (errorCode == 0) {
            // Whichever of the two IP keys was asked for, the value is stored under the key that
            // matches its form, e.g. a value like "fe80::1" goes under IPv6Address even though
            // run() asks for "IPAddress". run() later reads "IPAddress" for the wake-up target, so
            // for an IPv6 value it falls back to mAddress.
            if (key.equals("IPAddress") || key.equals("IPv6Address")) {
                ip = str;

                if (CNMLNetwork.isIPv6Address(ip)) {
                    key = "IPv6Address";
                } else {
                    key = "IPAddress";
                }
            }

            // put replaces any earlier value for the same key.
            mDeviceData.put(key, str);

            bRet = true;
        }
        else {
            bRet = false;
        }

        return bRet;
    }

    /**
     * 供給品情報。<BR>
     *
     * @param[in] parser CPCAアクセスに必要なオブジェクト
     */
    private void putSuppliesInfo(@Nullable Object parser) {
        // Fills up to eight keys from one native call: the three arrays are parallel by index, 0
        // black, 1 cyan, 2 magenta, 3 yellow. The int returned by the native call is not used;
        // nativeCnmlUpdateGetLastResult decides success.
        int result;

        String[] supplies = {
                "SuppliesNameBlack",
                "SuppliesNameCyan",
                "SuppliesNameMagenta",
                "SuppliesNameYellow"
        };
        String[] remains = {
                "SuppliesLevelBlack",
                "SuppliesLevelCyan",
                "SuppliesLevelMagenta",
                "SuppliesLevelYellow"
        };
        String[] outSuppliese = new String[SUPPLIES_INFO_COLOR_NUM];
        // The output arrays must hold SUPPLIES_INFO_COLOR_NUM entries for the native side to fill
        // by index.
        long[] outRemains = new long[SUPPLIES_INFO_COLOR_NUM];
        for (int i = 0; i < SUPPLIES_INFO_COLOR_NUM; i++) {
            outSuppliese[i] = null;
            // -1 marks a level the native side did not fill, because 0 is a valid remaining level
            // that must still be stored.
            outRemains[i] = -1;
        }

        nativeCnmlUpdateGetSuppliesInfo(parser, outSuppliese, outRemains);
        result = nativeCnmlUpdateGetLastResult();
        if (result != 0) {
            return;
        }

        // outSuppliese has SUPPLIES_INFO_COLOR_NUM entries, matching the four names in supplies
        // and remains, so index i maps one colour to its two keys. Each name and level is stored
        // independently, so a colour may get a level without a name.
        for (int i = 0; i < outSuppliese.length; i++) {
            if (outSuppliese[i] != null) {
                mDeviceData.put(supplies[i], outSuppliese[i]);
            }
            if (outRemains[i] > -1) {
                mDeviceData.put(remains[i], String.valueOf(outRemains[i]));
            }

        }
    }

    /**
     * 印刷サポート種別フラグの取得。<BR>
     *
     * @param[in] parser CPCAアクセスに必要なオブジェクト
     * @param[in] modelName 機種名
     * @param[in] nsBits 印刷サポート情報ビット
     *
     *             // mDeviceDataに格納されるサポート種別のフラグ
     *             BDLImageSupportType：BooklayoutImageDirectの画像印刷サポート 0：無し、1：有り
     *             BDLJPEGSupportType	：BooklayoutImageDirectのJPEG印刷サポート 0：無し、1：有り
     *             BDLSupportType		：BooklayoutImageDirectの印刷サポート 0：無し、1：有り
     *             PDFDirectSupportType：PDFDirect印刷サポート 0：無し、1：有り
     *             PrintSupportType 	：BooklayoutImageDirectのいずれかのサポート 0：無し、1：有り
     *             IsOEM 			：OEM機の有無を判定  0：無し、1：有り、即ちOEM機
     */
    private void putSupportType(@Nullable Object parser, @Nullable String modelName, int nsBits) {

        // Each bit of nsBits is tested on its own and every one of the six keys is always written
        // with "1" or "0", whether or not it was requested; parser is not used. Example: nsBits
        // 0x0B (0x08 + 0x02 + 0x01) gives BDLImageSupportType 1, BDLJPEGSupportType 0,
        // BDLSupportType 1, PDFDirectSupportType 1 unless the model is listed, PrintSupportType 1,
        // IsOEM 0.
        boolean bPrint = false;
        boolean bBDL = false;

        if ((nsBits & BDL_IMAGE_SUPPORT) == BDL_IMAGE_SUPPORT) {
            mDeviceData.put("BDLImageSupportType", "1");
            bBDL = true;
        } else {
            mDeviceData.put("BDLImageSupportType", "0");
        }

        if ((nsBits & BDL_JPEG_SUPPORT) == BDL_JPEG_SUPPORT) {
            mDeviceData.put("BDLJPEGSupportType", "1");
            bBDL = true;
        } else {
            mDeviceData.put("BDLJPEGSupportType", "0");
        }

        if ((nsBits & BDL_SUPPORT) == BDL_SUPPORT) {
            mDeviceData.put("BDLSupportType", "1");
            bBDL = true;
        } else {
            mDeviceData.put("BDLSupportType", "0");
        }

        if ((nsBits & PDF_DIRECT_SUPPORT) == PDF_DIRECT_SUPPORT) {
            // A set PDF bit is overridden to "0" when CNMLUnSupportPDFDirectDeviceList.agreeDevice
            // matches modelName, which run() takes from the device's ModelName or, failing that,
            // the constructor's model name.
            if (CNMLUnSupportPDFDirectDeviceList.agreeDevice(modelName)) {
                mDeviceData.put("PDFDirectSupportType", "0");
            } else {
                mDeviceData.put("PDFDirectSupportType", "1");
            }
        } else {
            mDeviceData.put("PDFDirectSupportType", "0");
        }

        // PrintSupportType follows only the three BDL bits; a device with the PDF Direct bit
        // alone, e.g. nsBits 0x08, gets PrintSupportType 0.
        if (bBDL) {
            bPrint = true;
        }

        if (bPrint) {
            mDeviceData.put("PrintSupportType", "1");
        } else {
            mDeviceData.put("PrintSupportType", "0");
        }

        // IS_OEM is the 0x10 bit, tested independently of the print bits.
        if ((nsBits & IS_OEM) == IS_OEM) {
            mDeviceData.put("IsOEM", "1");
        } else {
            mDeviceData.put("IsOEM", "0");
        }
        
    }

    /**
     * CPCAアクセスに必要なオブジェクトの解放。<BR>
     *
     * @param[in]  parser CPCAアクセスに必要なオブジェクト
     */
    private static void updateClose(@Nullable Object parser) {
        // updateOpen returns null on failure and run() may exit before opening at all, so close is
        // skipped when there is no handle.
        if (parser != null) {
            nativeCnmlUpdateClose(parser);
        }
    }

    /**
     * CPCAアクセスに必要なオブジェクトの生成。<BR>
     *
     * @return CPCAアクセスに必要なオブジェクト
     */
    @Nullable
    private Object updateOpen() {
        // The handle is returned only when nativeCnmlUpdateGetLastResult reports 0 right after the
        // open; otherwise null is returned, which run() treats as failure. The timeout argument
        // passed is 100, and every SNMP v1/v2 and v3 setting comes from mSnmpSettingInfo, with
        // enum values converted through getNativeValue.
        int errorCode;
        Object update;
        
        // タイムアウトは100
        update = nativeCnmlUpdateOpen(mAddress, 100L,
                mSnmpSettingInfo.getSnmpCommunityName(),
                mAddressFamily.getNativeValue(), mSnmpSettingInfo.getSnmpVersion().getNativeValue(),
                mSnmpSettingInfo.getSnmpV3UserName(), mSnmpSettingInfo.getSnmpV3SecurityLevel().getNativeValue(),
                mSnmpSettingInfo.getSnmpV3AuthAlgorithm().getNativeValue(), mSnmpSettingInfo.getSnmpV3AuthPassword(),
                mSnmpSettingInfo.getSnmpV3PrivAlgorithm().getNativeValue(), mSnmpSettingInfo.getSnmpV3PrivPassword()
                );
        errorCode = nativeCnmlUpdateGetLastResult();
        if (errorCode != 0) {
            update = null;
        }
        return update;
    }
    
    /**
     * @fn public void dnsReverseNameOperationFinishNotify(
     *         CNMLDNSReverseNameOperation operation, String name)
     * @brief 接続デバイスの逆引き完了通知。
     *
     * @param[in] operation 通知元
     *
     * @param[in] name 逆引き結果のDNS名
     */
    @Override
    public void dnsReverseNameOperationFinishNotify(
            @NonNull CNMLDNSReverseNameOperation operation, @Nullable String name) {
        // Runs on the lookup's thread; both fields are volatile so run() sees the change. The name
        // is written before the Future is cleared, so once putAddress sees isOperating false it
        // also sees the new name, and clearing the Future ends its waiting loop at the next check.
        mDNSName = name;
        mReverseNameFuture = null;
    }
    
    /**
     * @fn public void run()
     * @brief スレッド処理。
     */
    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    @Override
    public void run() {
        // The whole body runs inside try/finally so that every return path, including early
        // failures and cancellations, closes the handle, cancels the lookup and sends exactly one
        // notification to the receiver.
        boolean bRet = false;
        int ret;

        Object parser = null;

        String modelName;

        String key;
        String macAddress;
        String productName;

        String str;
        String[] supportKeyList;

        HashMap<String, String> paramData = null;
        try {
            // 前回の取得結果をクリアする
            mDeviceData.clear();

            // 戻り値
            paramData = null;
            // bRet is what the finally block reads: any return while it is false reports error 1
            // with null data, unless the operation was canceled.
            bRet = false;
            parser = null;

            // IPアドレスが異常の場合は番外
            if (!CNMLNetwork.canCheckDevice(mAddress)) {
                // Returning here skips opening the handle; parser stays null and the receiver is
                // told of failure, or of cancellation if canceled.
                return;
            }

            // An empty key list never opens the native handle and leaves bRet false.
            if (mKeys.size() > 0) {
                // A failed open leaves bRet false and skips every query below.
                parser = updateOpen();
                if (parser == null) {
                    bRet = false;
                } else {

                    // 準備
                    if (mKeys.contains("Address")) {
                        // The reverse lookup is started first so it runs alongside the device
                        // queries; its Future is kept for putAddress to wait on and for the
                        // finally block to cancel.
                        CNMLDNSReverseNameOperation reverseName = new CNMLDNSReverseNameOperation(mAddress);
                        // The receiver is set before the lookup is submitted, so its completion
                        // notification has somewhere to go.
                        reverseName.setReceiver(this);
                        mReverseNameFuture = CNMLOperationManager.addOperation(
                                "DeviceReverseName",
                                reverseName);
                    }

                    // IPアドレスを事前に取得する
                    if ((mKeys.contains("IPAddress") || mKeys.contains("IPv6Address"))) {
                        // The IP address is fetched before anything else so the wake-up can target
                        // the address the device reports; a failure here aborts the whole run.
                        bRet = putResultData("IPAddress", parser);
                        if (super.isCanceled() || !bRet) {
                            return;
                        }
                    }

                    // WakeUp処理
                    str = mDeviceData.get("IPAddress");
                    // Wakes the device at its reported IPv4 address when one was stored, otherwise
                    // at mAddress, which covers both an unrequested IP and an IPv6 value stored
                    // under IPv6Address.
                    CNMLNetwork.deviceWakeUp(((str == null) ? mAddress : str), mAddressFamily);
                    if (super.isCanceled()) {
                        return;
                    }

                    // 文字列コード
                    if (mKeys.contains("LocalizationCharacterSet") || mKeys.contains("DeviceName")) {
                        if (super.isCanceled()) {
                            return;
                        }
                        // Must run before the DeviceName step, because putResultData decides how
                        // to decode the friendly name by whether LocalizationCharacterSet is in
                        // the map.
                        putLocalizationCharacterSet(parser);
                    }

                    // 引数の機種名を初期値とする
                    modelName = mModelName;

                    // 機種名
                    if (mKeys.contains("ModelName")) {
                        // When ModelName is requested, the device's value replaces the
                        // constructor's model name for the PDF Direct check and the static table
                        // lookup; a failure aborts the run.
                        bRet = putResultData("ModelName", parser);
                        if (super.isCanceled() || !bRet) {
                            return;
                        }
                        modelName = mDeviceData.get("ModelName");
                        // An empty model name counts as absent: it is removed from the result and
                        // modelName becomes null, which skips the FunctionType, PrintFeedDirection
                        // and IsColor block below instead of falling back to mModelName.
                        if (modelName != null && modelName.length() == 0) {
                            mDeviceData.remove("ModelName");
                            modelName = null;
                        }
                    }

                    // CanPdInfo の機種名
                    if (mKeys.contains("CanPdInfoProductName")) {
                        // A failed read aborts the run; an empty value is dropped from the result
                        // but, unlike ModelName, does not influence any later step.
                        bRet = putResultData("CanPdInfoProductName", parser);
                        if (super.isCanceled() || !bRet) {
                            return;
                        }
                        productName = mDeviceData.get("CanPdInfoProductName");
                        if (productName != null && productName.length() == 0) {
                            mDeviceData.remove("CanPdInfoProductName");
                        }
                    }

                    // MACアドレスは常に取得する
                    key = "MACAddress";
                    // The MAC address is read on every run, whether requested or not, because it
                    // is how the code confirms it is still talking to the expected device.
                    macAddress = nativeCnmlUpdate(key, parser);
                    ret = nativeCnmlUpdateGetLastResult();
                    // putResultData also stores the MAC under MACAddress in mDeviceData, whatever
                    // the key list says.
                    bRet = putResultData(key, parser);

                    // MACアドレスが取得できない場合は処理を打ち切る
                    if (super.isCanceled() || macAddress == null || macAddress.length() == 0 || ret != 0) {
                        // A missing or empty MAC or a nonzero status ends the run as failure, so a
                        // device that does not report its MAC never yields a successful update.
                        bRet = false;
                        return;
                    }

                    // MACアドレスが異なる場合デバイス変更とみなす
                    if (mMacAddress != null && !mMacAddress.equals(macAddress)) {
                        // A different MAC than the one given to the constructor means another
                        // device now answers at this address, so the run ends with error 1 and no
                        // data; String.equals is exact, so a change in letter case or separators
                        // also counts as different.
                        bRet = false;
                        return;
                    } else if (mKeys.contains("MACAddress")) {
                        mDeviceData.put("MACAddress", macAddress);
                    }

                    // SSE MACアドレスの取得
                    if (mKeys.contains("SSEMACAddress")) {
                        // Whether this read succeeds does not by itself end the run; only
                        // cancellation is checked.
                        key = "SSEMACAddress";
                        nativeCnmlUpdate(key, parser);
                        ret = nativeCnmlUpdateGetLastResult();
                        bRet = putResultData(key, parser);

                        if (super.isCanceled()) {
                            return;
                        }
                    }

                    // 機種ごとのフレンドリ名
                    if (mKeys.contains("DeviceName")) {
                        // The friendly name is best effort: its result is not checked and only
                        // cancellation can stop the run here.
                        putResultData("DeviceName", parser);
                        if (super.isCanceled()) {
                            return;
                        }
                    }

                    // サポート関係
                    boolean bBDLSupport = false;
                    // DeviceType is in this group because its query below is made only when the
                    // BDL bit from this same native call is set.
                    supportKeyList = new String[]{
                            "BDLImageSupportType",
                            "BDLJPEGSupportType",
                            "BDLSupportType",
                            "PDFDirectSupportType",
                            "IsOEM",
                            "PrintSupportType",
                            "DeviceType"
                    };
                    // Any one of these keys triggers a single query for the support bitmask, which
                    // then fills all six flag keys.
                    if (isContainsKey(mKeys, supportKeyList)) {
                        int nsBits;

                        nsBits = nativeCnmlUpdateGetPrintSupportTypeBits(parser);
                        ret = nativeCnmlUpdateGetLastResult();
                        // Unlike most later groups, a failed support-bit query aborts the whole
                        // run.
                        bRet = (ret == 0);
                        if (super.isCanceled() || !bRet) {
                            return;
                        }
                        putSupportType(parser, modelName, nsBits);

                        // Only the BDL_SUPPORT bit (0x01) gates the DeviceType query; the image
                        // and JPEG bits do not.
                        bBDLSupport = ((nsBits & BDL_SUPPORT) == BDL_SUPPORT);
                    }

                    // DeviceType（BDL非サポート、または取得失敗の場合は0）
                    if (mKeys.contains("DeviceType")) {
                        // The device is asked for DeviceType only when BDL is supported; when it
                        // is not, or the read fails, DeviceType is stored as "0", so the key is
                        // present whenever it was requested.
                        boolean f = false;
                        
                        if (bBDLSupport) {
                            f = putResultData("DeviceType", parser);
                        }
                        
                        if (!f) {
                            mDeviceData.put("DeviceType", "0");
                        }
                    }

                    // 以下は機種名からデータを取得する
                    if (modelName != null) {
                        // 静的情報を使う
                        if (CNMLDeviceStaticInfo.agreeDevice(modelName)) {
                            // 機能属性定義
                            if (mKeys.contains("FunctionType")) {
                                String canGetValue;

                                str = "FunctionType";
                                // For models known to CNMLDeviceStaticInfo the value comes from
                                // the static table and the device is not asked; a missing or empty
                                // table value counts as failure and aborts the run.
                                canGetValue = CNMLDeviceStaticInfo.get(modelName, str);
                                bRet = (canGetValue != null && canGetValue.length() > 0);
                                if (super.isCanceled() || !bRet) {
                                    return;
                                }
                                mDeviceData.put("FunctionType", canGetValue);
                            }

                            // 紙送り方向定義
                            if (mKeys.contains("PrintFeedDirection")) {
                                String canGetValue;

                                str = "PrintFeedDirection";
                                // Same rule as FunctionType: the static table must give a
                                // non-empty value or the run ends with failure.
                                canGetValue = CNMLDeviceStaticInfo.get(modelName, str);
                                bRet = (canGetValue != null && canGetValue.length() > 0);
                                if (super.isCanceled() || !bRet) {
                                    return;
                                }
                                mDeviceData.put("PrintFeedDirection", canGetValue);
                            }

                            // カラー対応定義
                            if (mKeys.contains("IsColor")) {
                                String canGetValue;

                                str = "IsColor";
                                // Same rule again; a model found in the static table is expected
                                // to define all three values when they are requested.
                                canGetValue = CNMLDeviceStaticInfo.get(modelName, str);
                                bRet = (canGetValue != null && canGetValue.length() > 0);
                                if (super.isCanceled() || !bRet) {
                                    return;
                                }
                                mDeviceData.put("IsColor", canGetValue);
                            }
                        }
                        // 静的情報に無い場合は機器から取得
                        else {
                            // 機能属性定義
                            if (mKeys.contains("FunctionType")) {
                                str = "FunctionType";
                                // Models not in the static table are queried directly, and each of
                                // these three reads, when requested, must succeed or the run ends
                                // as failure.
                                bRet = putResultData(str, parser);
                                if (super.isCanceled() || !bRet) {
                                    return;
                                }
                            }

                            // 紙送り方向定義
                            if (mKeys.contains("PrintFeedDirection")) {
                                str = "PrintFeedDirection";
                                bRet = putResultData(str, parser);
                                if (super.isCanceled() || !bRet) {
                                    return;
                                }
                            }

                            // カラー対応定義
                            if (mKeys.contains("IsColor")) {
                                str = "IsColor";
                                bRet = putResultData(str, parser);
                                if (super.isCanceled() || !bRet) {
                                    return;
                                }
                            }
                        }
                    }

                    // IS_EFI
                    if (mKeys.contains("IsEFI")) {
                        str = "IsEFI";
                        // IsEFI, IsIVEC and MFPStatusCode below are best effort: a failed read
                        // only leaves the key absent and does not change bRet.
                        putResultData(str, parser);
                        if (super.isCanceled()) {
                            return;
                        }
                    }

                    // IS_IVEC
                    if (mKeys.contains("IsIVEC")) {
                        str = "IsIVEC";
                        putResultData(str, parser);
                        if (super.isCanceled()) {
                            return;
                        }
                    }
                    
                    // MFPStatusCode
                    if (mKeys.contains("MFPStatusCode")) {
                        str = "MFPStatusCode";
                        putResultData(str, parser);
                        if (super.isCanceled()) {
                            return;
                        }
                    }

                    // platformId, platformIdVersion
                    supportKeyList = new String[]{
                            "PlatformId",
                            "PlatformIdVersion",
                            "WebDAVScanSupportType",
                            "DocumentFeederSupportType",
                            "Engine"
                    };
                    // PlatformId and PlatformIdVersion are fetched, and stored, when any key in
                    // this group is requested, because the WebDAV, document feeder and Engine
                    // steps read them from mDeviceData; the version is asked for only when the id
                    // was read successfully.
                    if (isContainsKey(mKeys, supportKeyList)) {
                        str = "PlatformId";
                        if (putResultData(str, parser)) {
                            str = "PlatformIdVersion";
                            putResultData(str, parser);
                        }
                        if (super.isCanceled()) {
                            return;
                        }
                    }
                    
                    //WebDAVScanSupportType
                    str = "WebDAVScanSupportType";
                    // When canGetWebDAVScanInfo is false the device is not asked and
                    // WebDAVScanSupportType is simply absent from the result.
                    if(mKeys.contains(str) && canGetWebDAVScanInfo()) {
                        putResultData(str, parser);
                        if(super.isCanceled()) {
                            return;
                        }
                    }

                    // DocumentFeederSupportType
                    str = "DocumentFeederSupportType";
                    // Two gates are tried in order: the WebDAV rule (constructor flag, PlatformId
                    // 0x65, or 0x64 from version 0x303), then PlatformId 200 from version 0x401;
                    // if neither holds the key is left out.
                    if (mKeys.contains(str) && canGetWebDAVScanInfo()) {
                        putResultData(str, parser);
                        if (super.isCanceled()) {
                            return;
                        }
                    } else if (mKeys.contains(str) && canGetDocumentFeederSupportTypeForNCA()) {
                        putResultData(str, parser);
                        if (super.isCanceled()) {
                            return;
                        }
                    }

                    // Engine
                    str = "Engine";
                    if (mKeys.contains(str)) {
                        // Engine is always stored when requested. A failed read gives "0"; a
                        // successful "0" on a device whose PlatformId is 200 becomes "3", e.g.
                        // PlatformId "200" and Engine "0" give "3", while PlatformId 0x64 and
                        // Engine "0" stay "0".
                        boolean f = putResultData(str, parser);
                        if (f) {
                            // PlatformIdが200でEngineが0の場合は3とする
                            if("0".equals(mDeviceData.get("Engine")) &&
                                CNMLJCmnUtil.stringToInt(mDeviceData.get("PlatformId"), 0) == 200){
                                mDeviceData.put("Engine", "3");
                            }
                        }
                        else {
                            // 取得できない場合は0とする
                            mDeviceData.put("Engine", "0");
                        }
                    }
                    
                    // プラットフォームバージョン
                    supportKeyList = new String[]{
                            "FirmMainName",
                            "FirmMainVersion",
                            "FirmControllerPlatformName",
                            "FirmControllerPlatformVersion"
                    };
                    // One native call fills all four firmware keys; its failure leaves them absent
                    // but does not fail the run.
                    if (isContainsKey(mKeys, supportKeyList)) {
                        if (super.isCanceled()) {
                            return;
                        }
                        putFirmVersion(parser);
                    }

                    // 供給品
                    supportKeyList = new String[]{
                            "SuppliesNameBlack",
                            "SuppliesNameCyan",
                            "SuppliesNameMagenta",
                            "SuppliesNameYellow",
                            "SuppliesLevelBlack",
                            "SuppliesLevelCyan",
                            "SuppliesLevelMagenta",
                            "SuppliesLevelYellow"
                    };
                    // Any supply name or level key triggers one native call that fills every
                    // colour's name and level it reports.
                    if (isContainsKey(mKeys, supportKeyList)) {
                        if (super.isCanceled()) {
                            return;
                        }
                        putSuppliesInfo(parser);
                    }
                    
                    // ロケーション情報
                    supportKeyList = new String[]{
                            "Language",
                            "Country"
                    };
                    // Language and Country come from a single native call and are best effort.
                    if(isContainsKey(mKeys, supportKeyList)) {
                        if(super.isCanceled()) {
                            return;
                        }
                        putLocaleInfo(parser);
                    }
                    
                    // SSE情報
                    str = "IsSSEServiceSupported";
                    if(mKeys.contains(str)) {
                        if(super.isCanceled()) {
                            return;
                        }
                        // Best effort: a failed query leaves IsSSEServiceSupported absent.
                        putIsSSEServiceSupportedInfo(parser);
                    }

                    // デバイス番号
                    str = "DeviceNumber";
                    if(mKeys.contains(str)) {
                        if(super.isCanceled()) {
                            return;
                        }
                        // Best effort: a failed query leaves DeviceNumber absent.
                        putDeviceNumberInfo(parser);
                    }

                    // 印刷可能状態（取得できない場合は9とする）
                    key = "PrintableStatus";
                    if(mKeys.contains(key)) {
                        // A failed read is replaced by the value "9", so PrintableStatus is
                        // present whenever it was requested and the run was not canceled first.
                        boolean f = putResultData(key, parser);
                        if(super.isCanceled()) {
                            return;
                        }
                        if(!f) {
                            mDeviceData.put(key, String.valueOf(9));
                        }
                    }

                    // DefaultLanguage
                    str = "DefaultLanguage";
                    if(mKeys.contains(str)) {
                        // Unlike the best-effort keys above, a failed DefaultLanguage read ends
                        // the run as failure.
                        bRet = putResultData(str, parser);
                        if(super.isCanceled() || !bRet) {
                            return;
                        }
                    }

                    // 逆引き結果の取得
                    if (mKeys.contains("Address")) {
                        // The reverse lookup result is collected last, giving the lookup the whole
                        // duration of the device queries to finish before putAddress starts
                        // waiting.
                        putAddress(parser);
                    }
                }
            }

        } finally {
            Future<?> reverseNameFuture;
            int errorCode;

            // Close処理
            updateClose(parser);

            // The volatile field is read once into a local because the lookup callback may clear
            // it concurrently; cancel(true) asks for the lookup task to be interrupted if it is
            // still running, and clearing the field leaves no stale Future for a later run.
            reverseNameFuture = mReverseNameFuture;
            if (reverseNameFuture != null) {
                reverseNameFuture.cancel(true);
                mReverseNameFuture = null;
            }

            // 結果通知（0:成功、1:失敗、2:中止）
            if (super.isCanceled()) {
                // Cancellation takes precedence over bRet, so a canceled run still passes whatever
                // partial data was gathered, with error code 2.
                paramData = mDeviceData;
                errorCode = 2;
            } else if (bRet) {
                // The map handed to the receiver is mDeviceData itself, not a copy, so a later
                // run() on this object clears and refills the same map.
                paramData = mDeviceData;
                errorCode = 0;
            } else {
                // On failure the receiver gets null data rather than a partial map.
                paramData = null;
                errorCode = 1;
            }

            // The notification is made under this object's monitor, the same one setReceiver uses,
            // so the receiver cannot be swapped midway; setReceiver called from another thread
            // waits until the callback returns.
            synchronized (this) {
                if (mReceiver != null) {
                    mReceiver.updateOperationFinishNotify(this, paramData, errorCode);
                }
            }
        }
    }

    /**
     * 通知先を指定する。<BR>
     *
     * @param[in] receiver 通知先
     */
    public void setReceiver(@Nullable ReceiverInterface receiver) {
        // Uses the same monitor as the notification in run(), so a receiver set or cleared here is
        // either the one that gets notified or is not notified at all.
        synchronized (this) {
            mReceiver = receiver;
        }
    }
}
