/*
 * Models a networked print/scan device as a string-to-string property map, a numeric status word
 * (mConnection) and separate supply name and level maps, with typed getters that parse these
 * strings or fall back to defaults. Each public start method builds an operation object from the
 * device's address, address family and freshly created SNMP settings, and registers this instance
 * as its receiver. It then queues the operation with CNMLOperationManager and keeps the returned
 * Future, so a later call can cancel it or see that a run is still in flight. Operations report
 * back through the *OperationFinishNotify callbacks, which update the stored state and then pass
 * the result to the listener registered for that kind of request. Equality and hashCode rest on
 * mHash, which is recomputed from the first non-empty MAC, IPv4, IPv6 or Address value after
 * construction and after each detail update.
 */
package jp.co.fenrovex.android.cnml.device;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

import jp.co.fenrovex.android.cnml.CNMLManager;
import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.common.CNMLNetwork;
import jp.co.fenrovex.android.cnml.common.operation.CNMLOperationManager;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.operation.CNMLCheckSSEConsentStateOperation;
import jp.co.fenrovex.android.cnml.device.operation.CNMLGetAsyncInputTrayMediaInfoOperation;
import jp.co.fenrovex.android.cnml.device.operation.CNMLObserveDeviceStatusOperation;
import jp.co.fenrovex.android.cnml.device.operation.CNMLUpdateOperation;
import jp.co.fenrovex.android.cnml.device.operation.CNMLUpdateSSEConsentStateOperation;
import jp.co.fenrovex.android.cnml.device.type.CNMLDeviceInputTrayMediaInfoType;
import jp.co.fenrovex.android.cnml.device.type.CNMLDevicePrintPortType;
import jp.co.fenrovex.android.cnml.device.type.CNMLDeviceReverseOrderSupportType;
import jp.co.fenrovex.android.cnml.device.type.CNMLDeviceSSEConsentState;
import jp.co.fenrovex.android.cnml.device.type.CNMLDeviceUseByteCountType;
import jp.co.fenrovex.android.cnml.device.type.CNMLDeviceUsePDFDirectPrintType;
import jp.co.fenrovex.android.cnml.device.type.CNMLDeviceUserAuthenticationSupportType;
import jp.co.fenrovex.android.cnml.type.CNMLAddressFamily;

/**
 * <pre>デバイスクラス．
 * 保持するデータは String 型のキーに対し String 型の値が対応する．
 * CNMLDevice を使用する場合，必ずこのクラスを継承したクラスを使用する．
 *
 * OPERATION：オペレーターの制御．
 * デバイスクラスは，
 * 内部処理を行う「デバイス詳細情報更新」「ステータス監視」等の管理を行う．
 *
 * OPERATION FINISH NOTIFY：オペレーターからの結果通知受け取り．
 * デバイスクラスは，オペレーターからの非同期結果を受け取り，
 * 処理結果に従いデバイスクラス内のデータを更新する．
 *
 * EQUALS, HASHCODE：同値比較
 * 上記2つの関数を実装し，同値比較を行う．
 *
 */
public abstract class CNMLDevice implements CNMLUpdateOperation.ReceiverInterface,
        CNMLObserveDeviceStatusOperation.ReceiverInterface,
        CNMLUpdateSSEConsentStateOperation.ReceiverInterface,
        CNMLCheckSSEConsentStateOperation.ReceiverInterface,
        CNMLGetAsyncInputTrayMediaInfoOperation.ReceiverInterface {
/*----==== public 型定義 ====----*/
    /** ステータス監視結果通知インターフェース */
    public interface ObserveReceiverInterface {
        /**
         * <pre>ステータス監視終了時通知コールバック．
         *
         * @param device        非同期取得実行元デバイスインスタンス
         * @param printerStatus プリンター状態
         * @param scannerStatus スキャナー状態
         * @param faxStatus     FAX状態
         */
        void observeFinishNotify(@NonNull CNMLDevice device, int printerStatus, int scannerStatus,int faxStatus);
        /**
         * <pre>ステータス変化時通知コールバック．
         *
         * @param device        非同期取得実行元デバイスインスタンス
         * @param printerStatus プリンター状態
         * @param scannerStatus スキャナー状態
         * @param faxStatus     FAX状態
         */
        void observeChangeNotify(@NonNull CNMLDevice device, int printerStatus, int scannerStatus, int faxStatus);
    }
    /** デバイス更新結果通知インターフェース */
    public interface UpdateReceiverInterface {
        /**
         * <pre>更新終了通知コールバック．
         *
         * @param device  非同期取得実行元デバイスインスタンス
         * @param result  取得実行結果
         */
        void updateFinishNotify(@NonNull CNMLDevice device, int result);
    }

    /** 印刷用追加デバイス情報更新時結果通知インターフェース */
    public interface AdditionalUpdateForPrintReceiverInterface {
        /**
         * <pre>印刷用追加デバイス情報更新時通知コールバック．
         *
         * @param device  非同期取得実行元デバイスインスタンス
         * @param result  取得実行結果
         */
        void deviceAdditionalUpdateForPrintFinishNotify(@NonNull CNMLDevice device, int result);
    }
    /** スキャン用追加デバイス情報更新時結果通知インターフェース */
    public interface AdditionalUpdateForScanReceiverInterface {
        /**
         * <pre>スキャン用追加デバイス情報更新時通知コールバック．
         *
         * @param device  非同期取得実行元デバイスインスタンス
         * @param result  取得実行結果
         */
        void deviceAdditionalUpdateForScanFinishNotify(@NonNull CNMLDevice device, int result);
    }
    /** SSE設定変更結果通知インターフェース */
    public interface UpdateSSEConsentStateReceiverInterface {
        /**
         * <pre>SSE設定変更時コールバック．
         *
         * @param device  非同期取得実行元デバイスインスタンス
         * @param result  取得実行結果
         */
        void updateSSEConsentStateFinishNotify(@NonNull CNMLDevice device, int result);
    }
    /** SSE設定状態確認結果通知インターフェース */
    public interface CheckSSEConsentStateReceiverInterface {
        /**
         * <pre>SSE設定状態通知コールバック．
         *
         * @param device  非同期取得実行元デバイスインスタンス
         * @param state   SSE設定状態
         * @param result  取得実行結果
         */
        void checkSSEConsentStateFinishNotify(@NonNull CNMLDevice device, @NonNull CNMLDeviceSSEConsentState state, int result);
    }

    /** 給紙トレイ情報取得結果通知インターフェース */
    public interface GetAsyncInputTrayMediaInfoReceiverInterface {
        /**
         * <pre>給紙トレイ情報更新時コールバック．
         *
         * @param device       非同期取得実行元デバイスインスタンス
         * @param featureList  給紙トレイ情報
         * @param result       取得実行結果
         */
        void getAsyncInputTrayMediaInfoFinishNotify(@NonNull CNMLDevice device,
                                                    ArrayList<CNMLDeviceInputTrayMediaInfoType> featureList,
                                                    int result);
    }

/*----==== protected 変数 ====----*/
    /** デバイス情報保持用 */
    @NonNull protected final HashMap<String, String> mMap = new HashMap<>();
    /** ステータス保持用（未接続時は 4294967295） */
    protected long mConnection = 4294967295L;
    /** インクカートリッジ名称保持用 */
    @NonNull protected final HashMap<String, String> mSuppliesNameMap = new HashMap<>();
    /** インクカートリッジ残量保持用 */
    @NonNull protected final HashMap<String, String> mSuppliesLevelMap = new HashMap<>();
    /** 印刷制御単位別ステータス */
    protected int mObservedPrintableStatus = 9;
    /** 印刷用追加デバイス情報更新時結果通知コールバック */
    @Nullable protected AdditionalUpdateForPrintReceiverInterface mAdditionalUpdateForPrintReceiver;
    /** スキャン用追加デバイス情報更新時結果通知コールバック */
    @Nullable protected AdditionalUpdateForScanReceiverInterface mAdditionalUpdateForScanReceiver;

/*----==== private 変数 ====----*/
    /** ステータス監視 オペレーションFuture */
    @Nullable private Future<?> mObserveFuture;
    /** ステータス監視結果通知コールバック保持用 */
    @Nullable private ObserveReceiverInterface mObserveReceiver;
    /** デバイス詳細情報更新 オペレーションFuture */
    @Nullable private Future<?> mUpdateFuture;
    /** デバイス詳細情報更新結果通知コールバック保持用 */
    @Nullable private UpdateReceiverInterface mUpdateReceiver;
    /** SSE設定変更時結果通知コールバック */
    @Nullable private UpdateSSEConsentStateReceiverInterface mUpdateSSEConsentStateReceiver;
    /** SSE設定状態確認 オペレーションFuture */
    @Nullable private Future<?> mCheckSSEConsentStateFuture;
    /** SSE設定状態結果通知コールバック保持用 */
    @Nullable private CheckSSEConsentStateReceiverInterface mCheckSSEConsentStateReceiver;
    /** SSE設定変更オペレーションFuture */
    @Nullable private Future<?> mUpdateSSEConsentStateFuture;
    /** デバイスステータス詳細監視設定 */
    private boolean mObserveDeviceStatusEnabled;
    /** 給紙トレイ情報取得 オペレーションFuture */
    @Nullable private Future<?> mGetAsyncInputTrayMediaInfoFuture;
    /** 給紙トレイ情報取得結果通知コールバック保持用 */
    @Nullable private GetAsyncInputTrayMediaInfoReceiverInterface mGetAsyncInputTrayMediaInfoReceiver;

    /** デバイス識別用ハッシュコード */
    private int mHash = -1;

    /**
     * <pre>WebDAV情報を取得するか判定.
     *
     * @return true : 取得する,
     *         false: 取得しない
     */
    public boolean canGetWebDAVInfo() {
        // The base answer is false; update() passes this value into CNMLUpdateOperation, so a
        // subclass that overrides it changes the flag handed to that operation.
        return false;
    }


/*----==== public メソッド群 ====----*/
// region ---------- Sets：データの入出力関連 ----------
    /**
     * Constructor
     */
    public CNMLDevice() {
    }

    /**
     * Constructor
     *
     * @param address   IPアドレス
     * @param macAddress   MACアドレス
     */
    public CNMLDevice(@Nullable String address, @Nullable String macAddress) {
        // Delegates with a null model name, so no "ModelName" entry is created and the hash is
        // still initialised by the three-argument constructor.
        this(address, macAddress, null);
    }

    /**
     * Constructor
     *
     * @param address   IPアドレス
     * @param macAddress   MACアドレス
     * @param modelName    モデル名
     */
    public CNMLDevice(@Nullable String address, @Nullable String macAddress, @Nullable String modelName) {
        // 必須パラメータの入力
        mMap.put("Address", address);
        // "Address" is stored just above even when it is null, leaving a key that holds a null
        // value. MAC and model are added only when non-null, so their getters return null through
        // a missing key instead.
        if (macAddress != null) {
            mMap.put("MACAddress", macAddress);
        }
        // initHashCode must run after all the puts because it reads MACAddress and Address from
        // the map. For example, an address string A with a null MAC gives mHash equal to
        // A.hashCode(), since this constructor never writes IPAddress or IPv6Address.
        if (modelName != null) {
            mMap.put("ModelName", modelName);
        }
        // HashCode初期化
        initHashCode();
    }

    /**
     * Constructor
     *
     * @param map    デバイス情報
     */
    public CNMLDevice(@Nullable HashMap<String, String> map) {

        // A null map returns before initHashCode, so mHash keeps its field default of -1, the same
        // value the no-argument constructor leaves; all such devices compare equal to one another.
        if (null == map) {
            return;
        }

        // mMap にそのまま設定する
        for (String key : map.keySet()) {
            // Entries, including null values, are copied into this instance's own map, so later
            // puts on the caller's map do not reach the device; the hash is then computed from the
            // copied keys.
            mMap.put(key, map.get(key));
        }

        // HashCode初期化
        initHashCode();
    }

    // ---------- 基本 setterイベント処理 ----------
    /**
     * <pre>取得したデータを受け取り，オブジェクト内のデータを更新する．
     * キーと値のいずれかが null の場合は何もしない．
     *
     * @param key   プロパティキー
     * @param value プロパティ値
     */
    public void dataUpdate(@Nullable String key, @Nullable String value) {
        // Null keys or values are dropped, so an update cannot erase an existing entry. The hash
        // is not recomputed here, so changing an address key through this method leaves equals and
        // hashCode on the old value until initHashCode next runs.
        if (key != null && value != null) {
            mMap.put(key, value);
        }
    }

    /**
     * <pre>デバイスアドレス設定．
     *
     * @param address アドレス
     */
    public void setAddress(@Nullable String address) {
        // Null or empty input is ignored and the previous Address is kept; mHash is not refreshed
        // by this setter.
        if (address != null && address.length() > 0) {
            mMap.put("Address", address);
        }
    }

    /**
     * <pre>IPアドレス設定．
     *
     * IPv4/IPv6を同時に保持しないよう，IPv6アドレスを削除する．
     *
     * @param address アドレス
     */
    public void setIpAddress(@Nullable String address) {
        // Writing IPAddress removes IPv6Address, so getAddressFamily and initHashCode see only one
        // family; a null or empty argument changes neither key.
        if (address != null && address.length() > 0) {
            mMap.put("IPAddress", address);
            mMap.remove("IPv6Address");
        }
    }

    /**
     * <pre>IPv6アドレス設定．
     *
     * IPv4/IPv6を同時に保持しないよう，IPアドレスを削除する．
     *
     * @param address アドレス
     */
    public void setIpv6Address(@Nullable String address) {
        // Mirror of setIpAddress: after setIpAddress then setIpv6Address, only the IPv6 value
        // remains and getIpAddress returns null.
        if(address != null && address.length() > 0) {
            mMap.put("IPv6Address", address);
            mMap.remove("IPAddress");
        }
    }

    // region --------- Getter ----------
    // ---------- 内部格納データ群 ----------
    /**
     * <pre>CNMLDeviceに保持されている情報一覧を取得する．
     *
     * @return HashMap デバイス情報
     */
    @NonNull
    public HashMap<String, String> getMap() {
        // Returns the live backing map rather than a copy, so a caller's puts and removes change
        // the device directly and bypass both the null checks of dataUpdate and the hash refresh.
        return mMap;
    }

    /**
     * <pre>IPアドレス の取得．
     *
     * @return IPアドレス
     */

    @Nullable
    public String getIpAddress() {
        return mMap.get("IPAddress");
    }
    /**
     * <pre>IPv6アドレス の取得．
     *
     * @return IPv6アドレス
     */
    @Nullable
    public String getIpv6Address() {
        return mMap.get("IPv6Address");
    }

    /**
     * <pre>MACアドレス の取得．
     *
     * @return MACアドレス
     */
    @Nullable
    public String getMacAddress() {
        return mMap.get("MACAddress");
    }

    /**
     * <pre>Address の取得．
     *
     * @return Address
     */
    @Nullable
    public String getAddress() {
        return mMap.get("Address");
    }

    /**
     * <pre>IPアドレスを基にIP Familyを取得する.
     *
     * @return デバイスインスタンスのファミリー
     */
    @NonNull
    public CNMLAddressFamily getAddressFamily() {
        // Stored addresses win over the global discovery mode. An IPv4 entry yields IPV4;
        // otherwise an IPv6 entry yields IPV6. Only a device with neither falls back to
        // CNMLManager.getWifiFindMode(), whose IPV4 and IPV6 values map across and whose other
        // values give UNSPECIFIED. The result is passed into every operation this class starts.
        CNMLAddressFamily family = CNMLAddressFamily.UNSPECIFIED;
        if (null != getIpAddress()) {
            family = CNMLAddressFamily.IPV4;
        } else if (null != getIpv6Address()) {
            family = CNMLAddressFamily.IPV6;
        } else {
            switch (CNMLManager.getWifiFindMode()) {
                case IPV4:
                    family = CNMLAddressFamily.IPV4;
                    break;
                case IPV6:
                    family = CNMLAddressFamily.IPV6;
                    break;
                default:
                    family = CNMLAddressFamily.UNSPECIFIED;
                    break;
            }
        }

        return family;
    }

    /**
     * <pre>国又はその地域の取得．
     *
     * @return 国又はその地域
     */
    @Nullable
    public String getCountry() {
        return mMap.get("Country");
    }

    /**
     * <pre>言語の取得．
     *
     * @return 言語
     */
    @Nullable
    public String getLanguage() {
        return mMap.get("Language");
    }

    /**
     * <pre>Custom名称の取得．
     *
     * @return Custom名称
     */
    @Nullable
    public String getCustomName() {
        return mMap.get("CustomName");
    }

    /**
     * <pre>モデル名称の取得．
     *
     * @return モデル名称
     */
    @Nullable
    public String getModelName() {
        return mMap.get("ModelName");
    }

    /**
     * <pre>デバイス名称の取得．
     *
     * デバイス名称がセットされていない場合はモデル名称を採用する．
     * @return デバイス名称
     */
    @Nullable
    public String getDeviceName() {
        // An absent or empty DeviceName falls back to ModelName, so the result is null only when
        // both are missing.
        String ret = mMap.get("DeviceName");
        if (ret == null || ret.length() == 0) {
            ret = getModelName();
        }
        return ret;
    }

    /**
     * <pre>デバイス機器番号の取得．
     *
     * @return デバイス機器番号
     */
    @Nullable
    public String getDeviceNumber() {
        return mMap.get("DeviceNumber");
    }

    /**
     * <pre>デバイスタイプの取得．
     *
     * @return デバイスタイプ
     */
    @Nullable
    public String getDeviceType() {
        return mMap.get("DeviceType");
    }

    /**
     * <pre>カラー対応状況の取得．
     *
     * @return カラー対応状況
     */
    public boolean isColor() {
        // Only the exact string "1" counts as true; "true", "0", a missing key or a null value all
        // give false. The other boolean getters that read mMap use the same exact-"1" test, except
        // isSSEServiceSupported.
        return "1".equals(mMap.get("IsColor"));
    }

    /**
     * <pre>インクカートリッジ(ブラック)名称の取得．
     *
     * @return インクカートリッジ(ブラック)名称
     */
    @Nullable
    public String getSuppliesNameBlack() {
        // Supply names come from mSuppliesNameMap, which only updateOperationFinishNotify fills. A
        // SuppliesNameBlack key passed to the map constructor lands in mMap and is not seen here.
        return mSuppliesNameMap.get("SuppliesNameBlack");
    }

    /**
     * <pre>インクカートリッジ(ブラック)残量の取得．
     *
     * @return インクカートリッジ(ブラック)残量
     */
    public int getSuppliesLevelBlack() {
        // Levels are stored as strings in mSuppliesLevelMap and converted here, with -1 as the
        // default argument to CNMLJCmnUtil.stringToInt; the cyan, magenta and yellow getters use
        // the same conversion.
        return CNMLJCmnUtil.stringToInt(mSuppliesLevelMap.get("SuppliesLevelBlack"), -1);
    }

    /**
     * <pre>インクカートリッジ(シアン)名称の取得
     *
     * @return インクカートリッジ(シアン)名称
     */
    @Nullable
    public String getSuppliesNameCyan() {
        return mSuppliesNameMap.get("SuppliesNameCyan");
    }

    /**
     * <pre>インクカートリッジ（シアン）残量の取得．
     *
     * @return インクカートリッジ（シアン）残量
     */
    public int getSuppliesLevelCyan() {
        return CNMLJCmnUtil.stringToInt(mSuppliesLevelMap.get("SuppliesLevelCyan"), -1);
    }

    /**
     * <pre>インクカートリッジ(マゼンタ)名称の取得．
     *
     * @return インクカートリッジ(マゼンタ)名称
     */
    @Nullable
    public String getSuppliesNameMagenta() {
        return mSuppliesNameMap.get("SuppliesNameMagenta");
    }

    /**
     * <pre>インクカートリッジ(マゼンタ)残量の取得．
     *
     * @return インクカートリッジ(マゼンタ)残量
     */
    public int getSuppliesLevelMagenta() {
        return CNMLJCmnUtil.stringToInt(mSuppliesLevelMap.get("SuppliesLevelMagenta"), -1);
    }

    /**
     * <pre>インクカートリッジ(イエロー)名称の取得．
     *
     * @return インクカートリッジ(イエロー)名称
     */
    @Nullable
    public String getSuppliesNameYellow() {
        return mSuppliesNameMap.get("SuppliesNameYellow");
    }

    /**
     * <pre>インクカートリッジ(イエロー)残量の取得．
     *
     * @return インクカートリッジ(イエロー)残量
     */
    public int getSuppliesLevelYellow() {
        return CNMLJCmnUtil.stringToInt(mSuppliesLevelMap.get("SuppliesLevelYellow"), -1);
    }

    /**
     * <pre>IVEC対応状況の取得．
     *
     * @return true：対応/false：非対応
     */
    public boolean isIVEC() {
        return "1".equals(mMap.get("IsIVEC"));
    }

    /**
     * <pre>EFI対応状況の取得．
     *
     * @return true：対応/false：非対応
     */
    public boolean isEFI() {
        return "1".equals(mMap.get("IsEFI"));
    }

    /**
     * <pre>プラットフォームタイプの取得．
     *
     * @return プラットフォームタイプ
     */
    public int getPlatformId() {
        // The platform and firmware number getters pass 0 as the stringToInt default, rather than
        // the -1 used for supply levels.
        return CNMLJCmnUtil.stringToInt(mMap.get("PlatformId"), 0);
    }

    /**
     * <pre>プラットフォームバージョンの取得．
     *
     * @return プラットフォームバージョン
     */
    public int getPlatformIdVersion() {
        return CNMLJCmnUtil.stringToInt(mMap.get("PlatformIdVersion"), 0);
    }

    /**
     * <pre>ファームウェア（メイン）名称の取得．
     *
     * @return ファームウェア（メイン）名称
     */
    @Nullable
    public String getFirmMainName() {
        return mMap.get("FirmMainName");
    }

    /**
     * <pre>ファームウェア（メイン）バージョンの取得．
     *
     * @return ファームウェア（メイン）バージョン
     */
    public int getFirmMainVersion() {
        return CNMLJCmnUtil.stringToInt(mMap.get("FirmMainVersion"), 0);
    }

    /**
     * <pre>ファームウェア（コントローラープラットフォーム）名称の取得．
     *
     * @return ファームウェア（コントローラープラットフォーム）名称
     */
    @Nullable
    public String getFirmControllerPlatformName() {
        return mMap.get("FirmControllerPlatformName");
    }

    /**
     * <pre>ファームウェア（コントローラープラットフォーム）バージョンの取得．
     *
     * @return ファームウェア（コントローラープラットフォーム）バージョン
     */
    public int getFirmControllerPlatformVersion() {
        return CNMLJCmnUtil.stringToInt(mMap.get("FirmControllerPlatformVersion"), 0);
    }

    /**
     * <pre>LPRキュー名の取得．
     *
     * @return LPRキュー名
     */
    @Nullable
    public String getLPRQueueName() {
        return mMap.get("LPRQueueName");
    }

    /**
     * <pre>印刷ポート情報の取得．
     *
     * 未設定の場合は既定値を返す．
     * @return 印刷ポート情報
     */
    @Nullable
    public String getPrintPort() {
        // A missing PrintPort entry, including one set to null through setPrintPort(null), reads
        // as whatever CNMLDevicePrintPortType.getDefault() returns.
        String ret = mMap.get("PrintPort");
        if (ret == null) {
            ret = CNMLDevicePrintPortType.getDefault();
        }
        return ret;
    }

    /**
     * <pre>機能対応タイプの取得．
     *
     * @return 機能対応タイプ
     */
    @Nullable
    public String getFunctionType() {
        return mMap.get("FunctionType");
    }

    /**
     * <pre>MEAPアプレットタイプの取得．
     *
     * @return MEAPアプレットタイプ
     */
    @Nullable
    public String getMeapAppletType() {
        return mMap.get("MeapAppletType");
    }

    /**
     * <pre>MEAPアプレットステータス種別の取得．
     *
     * @return MEAPアプレットステータス種別
     */
    @Nullable
    public String getMeapAppletStatusType() {
        // The stored key is "MeapCMSAppletStatusKey", which differs from the method name; renaming
        // either side loses existing values.
        return mMap.get("MeapCMSAppletStatusKey");
    }

    /**
     * <pre>CanPdInfo 製品名の取得．
     *
     * @return CanPdInfo 製品名
     */
    @Nullable
    public String getCanPdInfoProductName() {
        return mMap.get("CanPdInfoProductName");
    }

    /** PDFダイレクト対応状況の取得．
     *
     * @return true：PDF対応/false：PDF非対応
     */
    public boolean isPDFDirectSupport() {
        return "1".equals(mMap.get("PDFDirectSupportType"));
    }

    /** エンジン情報の取得．
     *
     * @return エンジン情報
     */
    @Nullable
    public String getEngine() {
        return mMap.get("Engine");
    }

    /** 既定言語情報の取得．
     *
     * @return 既定言語情報
     */
    @Nullable
    public String getDefaultLanguage() {
        return mMap.get("DefaultLanguage");
    }

    /** 用紙送り方向情報の取得．
     *
     * @return 用紙送り方向情報
     */
    @Nullable
    public String getPrintFeedDirection() {
        return mMap.get("PrintFeedDirection");
    }

    /** バイトカウント使用状況の取得．
     *
     * 未設定の場合は既定値で判定する．
     * @return true：使用する/false：使用しない
     */
    public boolean isUseByteCount() {
        // When UseByteCountType is missing, the CNMLDeviceUseByteCountType default is tested with
        // the same exact-"1" rule.
        String ret = mMap.get("UseByteCountType");
        if (ret == null) {
            ret = CNMLDeviceUseByteCountType.getDefault();
        }
        return "1".equals(ret);
    }

    /** PDFダイレクト印刷使用状況の取得．
     *
     * 未設定の場合は PDFダイレクト対応状況に応じた既定値で判定する．
     * @return true：PDFダイレクト印刷を使用する/false：使用しない
     */
    public boolean isUsePDFDirectPrint() {
        // The fallback depends on isPDFDirectSupport, so a device reporting PDFDirectSupportType
        // "1" with no explicit UsePDFDirectPrintType gets the default chosen for supported
        // devices. An explicit stored value always overrides it.
        String ret = mMap.get("UsePDFDirectPrintType");
        if (ret == null) {
            ret = CNMLDeviceUsePDFDirectPrintType.getDefault(isPDFDirectSupport());
        }
        return "1".equals(ret);
    }

    /**
     * SSEサポート状況の取得
     *
     * @return true：SSE対応/false：SSE非対応
     */
    public boolean isSSEServiceSupported() {
        // Unlike the other flags, this one uses Boolean.parseBoolean, so "true" in any letter case
        // gives true while "1" gives false.
        return Boolean.parseBoolean(mMap.get("IsSSEServiceSupported"));
    }

    /**
     * SSEのMACアドレスの取得
     *
     * @return SSEのMACアドレス
     */
    @Nullable
    public String getSSEMacAddress(){
        return mMap.get("SSEMACAddress");
    }

    /**
     * デバイスがOEMか否か取得
     *
     * @return true：OEM機器/false：OEM機器以外
     */
    public boolean isOEM() {
        return "1".equals(mMap.get("IsOEM"));
    }

// endregion

// region ---------- オプション機能対応状況・状態 ----------
    /**
     * <pre>印刷機能ステータス取得．
     *
     * @return プリンター状態（0：正常 / 1：エラー / 2：不明）
     */
    public int getPrinterStatus() {
        // Offline must be tested first: the sentinel 4294967295 has all of its low 32 bits set, so
        // the mask test alone would report it as an error. Example: mConnection 0x400 gives 0x400
        // & 0xe400 = 0x400, result 1; mConnection 0x100 shares no bit with the mask, result 0.
        int ret = 0;
        if (mConnection == 4294967295L) {
            // オフライン判定
            ret = 2;
        } else if ((mConnection & 0xe400L) != 0) {
            // エラー状態判断
            ret = 1;
        }
        return ret;
    }

    /**
     * <pre>スキャン機能ステータス取得．
     *
     * @return スキャナー状態（0：正常 / 1：エラー / 2：不明）
     */
    public int getScannerStatus() {
        // Same scheme with mask 0xe0000000. A value of 0x20000000 gives 1, while 0x400, which is
        // an error for the printer, gives 0 here, so the three statuses are independent.
        int ret = 0;
        if (mConnection == 4294967295L) {
            // オフライン判定
            ret = 2;
        } else if ((mConnection & 0xe0000000L) != 0) {
            //エラー状態判断
            ret = 1;
        }
        return ret;
    }

    /**
     * <pre>FAX機能ステータス取得．
     *
     * @return FAX状態（0：正常 / 1：エラー / 2：不明）
     */
    public int getFaxStatus() {
        // Fax uses mask 0xc00000: 0x400000 gives 1 and 0x200000 gives 0, while the sentinel still
        // yields 2.
        int ret = 0;
        if (mConnection == 4294967295L) {
            // オフライン判定
            ret = 2;
        } else if ((mConnection & 0xc00000L) != 0) {
            // エラー状態判断
            ret = 1;
        }
        return ret;
    }

    // ---------- 給紙トレイ情報取得 オペレーションメソッド群 ----------
    /**
     * <pre>給紙トレイ情報を取得する．
     *
     * @return 0：送信成功(受付) / 1：送信失敗
     */
    @RequiresPermission(allOf = { "android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE" })
    public int getAsyncInputTrayMediaInfo() {

        // Starts at the failure code 1 and becomes 0 only once the operation manager returns a
        // non-null Future.
        int result = 1;

        // The SNMP check runs before the cancel, so a failed check leaves any earlier tray request
        // running.
        CNMLSnmpSettingInfo snmpSettingInfo = CNMLManager.createSnmpSettingInfo();
        if (!CNMLNetwork.isCheckSnmpSetting(snmpSettingInfo)) {
            // SNMP設定チェックエラー
            return 1;
        }

        // A new request replaces an earlier one that has not finished, and the old Future is
        // overwritten below. The helper does not clear the field, so a finished request's Future
        // stays stored until then.
        cancelGetAsyncInputTrayMediaInfo();

        // オペレーターセット
        CNMLGetAsyncInputTrayMediaInfoOperation operator = new CNMLGetAsyncInputTrayMediaInfoOperation(
                mMap.get("Address"),
                isAvailableAdditionalUpdateForPrint(),
                getAddressFamily(),
                snmpSettingInfo);
        // Results arrive at getAsyncInputTrayMediaInfoOperationFinishNotify on this instance.
        operator.setReceiver(this);

        try {
            // オペレーション開始
            mGetAsyncInputTrayMediaInfoFuture = CNMLOperationManager.addOperation(
                    "GetAsyncInputTrayMediaInfo", operator);
            if (mGetAsyncInputTrayMediaInfoFuture != null) {
                result = 0;
            }
        } catch(RejectedExecutionException e) {
            // A rejected submission leaves no Future behind, so the next call has nothing to
            // cancel; the exception is logged and 1 is returned.
            mGetAsyncInputTrayMediaInfoFuture = null;
            CNMLACmnLog.out(e);
        }

        return result;
    }

    @Override
    public void getAsyncInputTrayMediaInfoOperationFinishNotify(
            @NonNull CNMLGetAsyncInputTrayMediaInfoOperation operation,
            @NonNull ArrayList<CNMLDeviceInputTrayMediaInfoType> list,
            int result) {
        CNMLACmnLog.outObjectInfo(2, this,
                "getAsyncInputTrayMediaInfoOperationFinishNotify",
                "InputTrayMediaInfoList = " + list + " resultCode = " + result);

        // The listener is read once into a local, so a concurrent
        // setGetAsyncInputTrayMediaInfoReceiver(null) between the check and the call cannot cause
        // a null dereference. Unlike the update and observe paths, no lock is taken and the Future
        // is not cleared here.
        final GetAsyncInputTrayMediaInfoReceiverInterface receiver = mGetAsyncInputTrayMediaInfoReceiver;
        if (receiver != null) {
            receiver.getAsyncInputTrayMediaInfoFinishNotify(this, list, result);
        }
    }

    /**
     * <pre>給紙トレイ情報取得オペレーションキャンセル.
     *
     */
    private void cancelGetAsyncInputTrayMediaInfo() {
        // Only a task that is neither cancelled nor done is cancelled, with interruption allowed;
        // the field itself is left as it is.
        final Future<?> future = mGetAsyncInputTrayMediaInfoFuture;
        if ((null != future) && (!future.isCancelled()) && (!future.isDone())) {
            future.cancel(true);
        }
    }

    /**
     * <pre>給紙トレイ情報取得結果通知コールバック設定.
     *
     * @param getAsyncInputTrayMediaInfoReceiverInterface 給紙トレイ情報取得結果を通知するコールバック
     */
    public void setGetAsyncInputTrayMediaInfoReceiver(
            @Nullable GetAsyncInputTrayMediaInfoReceiverInterface getAsyncInputTrayMediaInfoReceiverInterface) {
        // Assigned without the lock that setObserveReceiver and setUpdateReceiver take; the finish
        // callback reads it through a local copy instead.
        mGetAsyncInputTrayMediaInfoReceiver = getAsyncInputTrayMediaInfoReceiverInterface;
    }

    // ---------- オプション機能 追加更新 ----------
    /**
     * <pre>印刷用追加デバイス情報更新を実行する．
     *
     * @return 追加デバイス情報取得実行結果  （基底クラスでは常に1を返す。）
     */
    public int additionalUpdateForPrint() {
        // The base class never starts a print-side additional update and reports 1, the failure
        // code used by the other start methods. Subclasses override this group together with the
        // availability, timestamp and cancel methods.
        return 1;
    }

    /**
     * <pre>スキャン用追加デバイス情報更新を実行する．
     *
     * @return 追加デバイス情報取得実行結果  （基底クラスでは常に1を返す。）
     */
    public int additionalUpdateForScan() {
        return 1;
    }

    /**
     * <pre>印刷用追加デバイス情報更新可否状態を返す．
     *
     * @return 追加デバイス情報更新可否 （基底クラスでは常にfalseを返す。）
     */
    public boolean isAvailableAdditionalUpdateForPrint() {
        // This value is also passed into the tray, update and SSE operations, so a subclass
        // returning true changes the flag each of those operations receives.
        return false;
    }

    /**
     * <pre>スキャン用追加デバイス情報更新可否状態を返す．
     *
     * @return 追加デバイス情報更新可否 （基底クラスでは常にfalseを返す。）
     */
    public boolean isAvailableAdditionalUpdateForScan() {
        return false;
    }

    /**
     * <pre>印刷用追加デバイス情報更新タイムスタンプを取得する．
     *
     * @return 最終情報取得日時（基底クラスでは常に0を返す。）
     */
    public long getAdditionalUpdateTimestampForPrint() {
        // The base returns 0 because it never runs an additional update that could be timestamped.
        return 0;
    }

    /**
     * <pre>スキャン用追加デバイス情報更新タイムスタンプを取得する．
     *
     * @return 最終情報取得日時（基底クラスでは常に0を返す。）
     */
    public long getAdditionalUpdateTimestampForScan() {
        return 0;
    }

    /**
     * <pre>印刷用追加デバイス情報更新のキャンセルを試みる．
     *
     * （基底クラスでは何もしない。）
     */
    public void cancelAdditionalUpdateForPrint() {
        // A no-op, because the base class never starts an additional update to cancel.
        return;
    }

    /**
     * <pre>スキャン用追加デバイス情報更新のキャンセルを試みる．
     *
     * （基底クラスでは何もしない。）
     */
    public void cancelAdditionalUpdateForScan() {
        return;
    }

    /**
     * <pre>印刷用追加デバイス情報更新結果通知コールバック設定.
     *
     * @param receiver 通知コールバック
     */
    public void setAdditionalUpdateForPrintReceiver(@Nullable AdditionalUpdateForPrintReceiverInterface receiver) {
        // Kept in a protected field so that subclasses which run additional updates can notify it;
        // the base class never calls it.
        mAdditionalUpdateForPrintReceiver = receiver;
    }

    /**
     * <pre>スキャン用追加デバイス情報更新結果通知コールバック設定.
     *
     * @param receiver 通知コールバック
     */
    public void setAdditionalUpdateForScanReceiver(@Nullable AdditionalUpdateForScanReceiverInterface receiver) {
        mAdditionalUpdateForScanReceiver = receiver;
    }
// endregion

// region ---------- 印刷機能 ----------
    /**
     * 印刷機能対応状況の取得．
     *
     * @return true：印刷機能対応/false：印刷機能非対応
     */
    public boolean isPrintSupport() {
        return "1".equals(mMap.get("PrintSupportType"));
    }
    // endregion

// region ---------- 文書フィーダー ----------
    /**
     * <pre>文書フィーダー対応状況の取得．
     *
     * @return true：文書フィーダー対応/false：文書フィーダー非対応
     */
    public boolean isDocumentFeederSupport() {
        return "1".equals(mMap.get("DocumentFeederSupportType"));
    }
    // endregion

// region ---------- BDL ----------
    /**
     * <pre>BDL対応状況の取得．
     *
     * @return true:対応/false:非対応
     */
    public boolean isBDLSupport() {
        return "1".equals(mMap.get("BDLSupportType"));
    }

    /**
     * <pre>BDLイメージ対応状況の取得．
     *
     * @return true:対応/false:非対応
     */
    public boolean isBDLImageSupport() {
        return "1".equals(mMap.get("BDLImageSupportType"));
    }

    /**
     * <pre>BDL JPEG対応状況の取得．
     *
     * @return true:対応/false:非対応
     */
    public boolean isBDLJpegSupport() {
        return "1".equals(mMap.get("BDLJPEGSupportType"));
    }

    /**
     * <pre>Any Place Print登録状況の取得．
     *
     * @return true:登録済み/false:未登録
     */
    public boolean isManuallyRegister() {
        // Reads the "IsAnyplacePrint" key. When it is true, update() skips the network entirely
        // and reports success at once.
        return "1".equals(mMap.get("IsAnyplacePrint"));
    }
    // endregion

// region ---------- リバースオーダー ----------
    /**
     * <pre>リバースオーダー対応状況の取得．
     *
     * 未設定の場合は既定値を返す．
     * @return リバースオーダー対応状況
     */
    public String reverseOrderSupportType() {
        String ret = mMap.get("ReverseOrderSupportType");
        if (ret == null) {
            // A missing entry falls back to CNMLDeviceReverseOrderSupportType.getDefault(). This
            // class has no setter for the key, so the value comes from the constructor map,
            // dataUpdate, getMap or update results.
            ret = CNMLDeviceReverseOrderSupportType.getDefault();
        }
        return ret;
    }
// endregion

// region ---------- スキャン ----------
    /**
     * <pre>スキャン対応状況の取得．
     *
     * @return スキャン対応状況
     */
    @Nullable
    public String getScanSupportType(){
        return mMap.get("ScanSupportType");
    }
    // endregion

// region ---------- WebDAV / WSD ----------
    /**
     * <pre>WebDAVスキャン対応状況の取得．
     *
     * @return 1：対応，1以外：非対応
     */
    @Nullable
    public String getWebDAVScanSupportType() {
        // Returns the raw string of the same key that isWebDAVScanSupport tests, so a value such
        // as "2" is visible here but reads as false there.
        return mMap.get("WebDAVScanSupportType");
    }

    /**
     * <pre>WSDスキャン対応状況の取得．
     *
     * @return WSDスキャン対応状況
     */
    @Nullable
    public String getWSDScanSupportType() {
        return mMap.get("WSDScanSupportType");
    }

    /**
     * <pre>WebDAVスキャン対応状況の取得．
     *
     * @return true：対応，false：非対応
     */
    public boolean isWebDAVScanSupport() {
        return "1".equals(mMap.get("WebDAVScanSupportType"));
    }
    // endregion

// region ---------- デバイス設定状態 ----------
    /**
     * このデバイスのデバイスステータス詳細取得設定状態を取得する。
     *
     * @return true：取得する / false：取得しない
     */
    public boolean isObserveDeviceStatusEnabled() {
        return mObserveDeviceStatusEnabled;
    }

    /**
     * <pre>ユーザー認証対応タイプの取得．
     *
     * 未設定の場合は既定値を返す．
     * @return ユーザー認証対応タイプ
     */
    @Nullable
    public String getUserAuthenticationSupportType() {
        String type = mMap.get("UserAuthenticationSupportType");
        if(null == type) {
            // A missing entry is replaced by CNMLDeviceUserAuthenticationSupportType.getDefault(),
            // so only a stored value or that default is returned.
            type = CNMLDeviceUserAuthenticationSupportType.getDefault();
        }
        return type;
    }
// endregion

// endregion --------- Getter ----------

// region ---------- ステータス監視 ----------
    /**
     * <pre>ステータス監視設定実行．
     *
     * @param timeout   監視タイムアウト時間
     * @param isPeriodic ポーリング監視実行 / true:実行　false:非実行
     * @return 0：送信成功(受付) / 1：送信失敗
     */
    @RequiresPermission(allOf = { "android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE" })
    public int startObserveDeviceStatus(long timeout, boolean isPeriodic) {
        int result = 1;

        // A previous observe is blocking until its future is cancelled, done or cleared. Finishing
        // clears it, and so does stopObserveDeviceStatus. While it blocks, this returns 1
        // (failure), unlike update, which returns 0 when a run is already in flight.
        if (mObserveFuture != null && !mObserveFuture.isCancelled() && !mObserveFuture.isDone()) {
            return result;
        }

        // Settings are created only after the in-flight check passes. Unlike the tray and SSE
        // requests, an earlier observe is refused here rather than cancelled.
        CNMLSnmpSettingInfo snmpSettingInfo = CNMLManager.createSnmpSettingInfo();
        if (!CNMLNetwork.isCheckSnmpSetting(snmpSettingInfo)) {
            // SNMP設定チェックエラー
            return result;
        }

        // オペレーターセット
        CNMLObserveDeviceStatusOperation operator = new CNMLObserveDeviceStatusOperation(getAddress(),
                                                                                         getMacAddress(),
                                                                                         timeout, isPeriodic,
                                                                                         getAddressFamily(),
                                                                                         snmpSettingInfo);
        // Both observeOperationNotify, for changes during the run, and
        // observeOperationFinishNotify, for the final result, are delivered to this instance.
        operator.setReceiver(this);

        try {
            // オペレーション開始
            mObserveFuture = CNMLOperationManager.addOperation("DeviceObserve", operator);
            if (mObserveFuture != null) {
                result = 0;
            }
        } catch (RejectedExecutionException e) {
            // Clearing the Future on rejection lets the in-flight check pass for the next start
            // call.
            mObserveFuture = null;
            CNMLACmnLog.out(e);
        }

        return result;
    }

    /**
     * <pre>ステータス監視終了．
     *
     */
    public void stopObserveDeviceStatus() {
        // Cancels with interruption when not already cancelled, then always clears the field, so
        // the next startObserveDeviceStatus is not blocked even by a Future that had already
        // completed.
        if (mObserveFuture != null && !mObserveFuture.isCancelled()) {
            mObserveFuture.cancel(true);
        }
        mObserveFuture = null;
    }

    // ---------- オペレーションメソッド群 ----------
    @Override
    /**
     * <pre>ステータス監視の結果を受け取る．
     *
     * @param operation オペレーションオブジェクト
     * @param connection デバイスステータス
     * @param resultCode リザルトコード
     */
    public void observeOperationFinishNotify(@NonNull CNMLObserveDeviceStatusOperation operation,
                                             long connection,
                                             int resultCode) {
        // デバイスステータス更新
        if (resultCode == 0) {
            // A non-zero result code forces the offline sentinel, so all three statuses passed to
            // the listener read 2.
            mConnection = connection;
        } else {
            mConnection = 4294967295L;
        }

        // Receiverコール
        synchronized (this) {
            // The receiver is read and called while holding this instance's lock, the same lock
            // setObserveReceiver takes. A concurrent swap therefore waits until the callback
            // returns, and a listener that blocks keeps the lock for that time.
            final ObserveReceiverInterface receiver = mObserveReceiver;
            if (receiver != null) {
                receiver.observeFinishNotify(this,
                        getPrinterStatus(),
                        getScannerStatus(),
                        getFaxStatus());
            }
        }

        // Because the field is cleared after notification, later start calls do not depend on
        // whether the finished Future already reports done.
        mObserveFuture = null;
    }

    @Override
    /**
     * ステータス監視中に得られる途中情報を受け取る
     *
     * @param operation オペレーションオブジェクト
     * @param connection デバイスステータス
     * @param resultCode リザルトコード
     */
    public void observeOperationNotify(@NonNull CNMLObserveDeviceStatusOperation operation,
                                       long connection,
                                       int resultCode) {
        // Mid-run errors map to the offline sentinel, so an error that follows an offline reading
        // is not a change and triggers no callback.
        long observeConnection = connection;
        if (resultCode != 0) {
            // エラー時は未接続扱い。
            observeConnection = 4294967295L;
        }

        // 前回値と異なったときだけ、更新とする。
        if (mConnection != observeConnection) {
            // デバイスステータス更新
            mConnection = observeConnection;
            // Receiverコール
            synchronized (this) {
                // Only differing values notify. Starting offline, readings 0x400, 0x400 and 0 give
                // two callbacks: one for the first 0x400 and one for 0. Each callback carries
                // statuses derived from the new value.
                final ObserveReceiverInterface receiver = mObserveReceiver;
                if (receiver != null) {
                    receiver.observeChangeNotify(this,
                            getPrinterStatus(),
                            getScannerStatus(),
                            getFaxStatus());
                }
            }
        }
        return;
    }

    /**
     * <pre>ステータス監視結果通知関数セット．
     *
     * @param receiver 通知コールバック
     */
    public void setObserveReceiver(@Nullable ObserveReceiverInterface receiver) {
        // Takes the same lock as the notify paths, so a callback already under way finishes first
        // and any callback starting later sees the new listener.
        synchronized (this) {
            mObserveReceiver = receiver;
        }
    }
    // endregion

// region ---------- デバイス詳細情報更新 ----------
    /**
     * <pre>デバイス詳細情報更新を実行する．
     *
     * @param updateDataList 取得情報一覧
     * @return 0：送信成功(受付) / 1：送信失敗
     */
    @RequiresPermission(allOf = { "android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE" })
    public int update(@Nullable List<String> updateDataList){
        int result = 1;
        // Settings are created on every call, but they are only consulted after the early returns
        // below.
        CNMLSnmpSettingInfo snmpSettingInfo = CNMLManager.createSnmpSettingInfo();

        // A null or empty list fails with 1 before anything else, including the
        // manual-registration shortcut.
        if (null == updateDataList || updateDataList.size() == 0) {
            return result;
        }

        if (isManuallyRegister()){
            // 手動登録の場合は成功とする
            result = 0;
            // The finish callback runs synchronously on the caller's thread with a null map, so no
            // data changes. The update listener hears 0 before update returns, and mUpdateFuture
            // is cleared even if an earlier request is still running.
            updateOperationFinishNotify(null, null, result);
            return result;
        }

        // An in-flight request absorbs the call: 0 is returned and the new updateDataList is
        // ignored, so callers cannot tell acceptance from merging into the pending run.
        final Future<?> future = mUpdateFuture;
        if (future != null) {
            if ((!future.isCancelled()) && (!future.isDone())) {
                return 0;
            }
        }

        if (!CNMLNetwork.isCheckSnmpSetting(snmpSettingInfo)) {
            // SNMP設定チェックエラー
            return result;
        }

        // オペレーターセット
        CNMLUpdateOperation operator = new CNMLUpdateOperation(
                mMap.get("Address"),
                mMap.get("MACAddress"),
                mMap.get("ModelName"),
                mMap.get("CanPdInfoProductName"),
                isAvailableAdditionalUpdateForPrint(),
                canGetWebDAVInfo(),
                updateDataList,
                getAddressFamily(),
                snmpSettingInfo);
        // Results come back to updateOperationFinishNotify, which also clears mUpdateFuture.
        operator.setReceiver(this);

        try {
            // オペレーション開始
            mUpdateFuture = CNMLOperationManager.addOperation("DeviceUpdate", operator);
            if (mUpdateFuture != null) {
                result = 0;
            }
        } catch(RejectedExecutionException e) {
            // After a rejection no Future remains, so the next update is not treated as in flight.
            mUpdateFuture = null;
            CNMLACmnLog.out(e);
        }

        return result;
    }

    @Override
    /**
     * <pre>デバイス詳細情報 更新通知受け取り．
     *
     * 取得結果に従い，インスタンス内のデータを更新する．
     * 取得結果が null の場合はデータを更新しない．
     *
     * @param operation オペレーション
     * @param map 取得結果
     * @param result リザルトコード
     */
    public void updateOperationFinishNotify(@Nullable CNMLUpdateOperation operation,
                                            @Nullable HashMap<String, String> map,
                                            int result) {
        // A null map, as sent by the manual-registration path, skips every data change and the
        // hash refresh, but the listener is still notified.
        if (null != map) {
            // データの存在判断用
            List<String> SUPPLIES_NAMES
                    = Arrays.asList(
                    "SuppliesNameBlack",
                    "SuppliesNameCyan",
                    "SuppliesNameMagenta",
                    "SuppliesNameYellow");
            // Keys in these two lists go to mSuppliesNameMap and mSuppliesLevelMap instead of
            // mMap, which is why getMap never contains them.
            List<String> SUPPLIES_LEV_ELS
                    = Arrays.asList(
                    "SuppliesLevelBlack",
                    "SuppliesLevelCyan",
                    "SuppliesLevelMagenta",
                    "SuppliesLevelYellow");

            for (String key : map.keySet()) {
                String value = map.get(key);
                // Keys are handled in HashMap iteration order. This matters only for IPAddress and
                // IPv6Address: when both arrive, whichever comes last survives, because each
                // setter removes the other.
                if ("MFPStatusCode".equals(key)) {
                    // デバイスステータス更新
                    try {
                        // Long.parseLong throws NumberFormatException for null or non-numeric
                        // text; the catch keeps the previous mConnection, so a bad status code
                        // sets neither offline nor an error.
                        mConnection = Long.parseLong(value);

                    } catch (NumberFormatException e) {
                        // Do Nothing
                    }
                } else if (SUPPLIES_NAMES.contains(key)) {
                    // Unlike dataUpdate, this stores null values, after which the matching
                    // getSuppliesName method returns null.
                    mSuppliesNameMap.put(key, value);
                } else if (SUPPLIES_LEV_ELS.contains(key)) {
                    // Levels stay strings here and are converted to int only in the getters.
                    mSuppliesLevelMap.put(key, value);
                } else if ("PrintableStatus".equals(key)) {
                    try {
                        // A missing or unparsable PrintableStatus resets the field to 9, the same
                        // value it starts with.
                        mObservedPrintableStatus = Integer.parseInt(value);
                    } catch (NumberFormatException e) {
                        mObservedPrintableStatus = 9;
                    }
                } else if ("IPv6Address".equals(key)) {
                    // The setters also skip empty strings, so an empty address never clears the
                    // other family's key.
                    if(value != null) {
                        this.setIpv6Address(value);
                    }
                } else if ("IPAddress".equals(key)) {
                    if(value != null) {
                        this.setIpAddress(value);
                    }
                } else {
                    // データのみの場合は一括登録
                    dataUpdate(key, value);
                }
            }

            // ハッシュコード再計算
            initHashCode();
        }

        // The hash was recomputed just before this, after the loop. A detail update that adds a
        // MACAddress therefore moves identity from the IP or Address value to the MAC value, and a
        // device already held as a key in a hash-based collection stays filed under its previous
        // hash.
        synchronized (this) {
            // Read under the same lock that setUpdateReceiver takes, so a swap cannot interleave
            // with this call.
            final UpdateReceiverInterface receiver = mUpdateReceiver;
            if (null != receiver) {
                receiver.updateFinishNotify(this, result);
            }
        }

        // Cleared after notification, so the in-flight check in update returns 0 only while a
        // request is still pending.
        mUpdateFuture = null;
    }

    /**
     * <pre>デバイス詳細情報更新キャンセル．
     *
     */
    public void cancelUpdate() {
        final Future<?> future = mUpdateFuture;
        // Unlike the private cancel helpers, this also clears mUpdateFuture, so the next update
        // starts a new operation instead of returning 0 for the cancelled one.
        if (future != null && !future.isCancelled()) {
            future.cancel(true);
        }
        mUpdateFuture = null;
    }

    /**
     * <pre>デバイス詳細情報更新結果通知関数セット．
     *
     * @param receiver 通知コールバック
     */
    public void setUpdateReceiver(@Nullable UpdateReceiverInterface receiver) {
        synchronized (this) {
            mUpdateReceiver = receiver;
        }
    }
// endregion

    /**
     * <pre>カスタム名称を設定する．
     *
     * @param customName
     */
    public void setCustomName(@Nullable String customName) {
        // A null argument is stored as a null value, so getCustomName returns null while getMap
        // keeps the key; the hash does not depend on this key.
        mMap.put("CustomName", customName);
    }

    /**
     * <pre>バイトカウント使用設定を設定する．
     *
     * @param useByteCountType
     */
    public void setUseByteCountType(@Nullable String useByteCountType) {
        // Passing null makes isUseByteCount fall back to the CNMLDeviceUseByteCountType default,
        // because a null value reads the same as a missing key.
        mMap.put("UseByteCountType", useByteCountType);
    }

    /**
     * <pre>PDFダイレクト印刷使用設定を設定する．
     *
     * @param usePDFDirectPrintType
     */
    public void setUsePDFDirectPrintType(@Nullable String usePDFDirectPrintType) {
        // Passing null restores the default that isUsePDFDirectPrint derives from
        // isPDFDirectSupport.
        mMap.put("UsePDFDirectPrintType", usePDFDirectPrintType);
    }

    /**
     * <pre>印刷ポート情報を設定する．
     *
     * @param printPort
     */
    public void setPrintPort(@Nullable String printPort) {
        // Passing null reverts getPrintPort to the CNMLDevicePrintPortType default.
        mMap.put("PrintPort", printPort);
    }

    /**
     * <pre>LPRキュー名を設定する．
     *
     * @param LPRQueueName
     */
    public void setLPRQueueName(@Nullable String LPRQueueName) {
        // This key has no default, so a null stored here comes back as null from getLPRQueueName.
        mMap.put("LPRQueueName", LPRQueueName);
    }

// region ---------- SSE設定変更・状態確認 ----------
    /**
     * <pre>SSE設定変更実行．
     *
     * @param state SSE設定状態
     * @return 0：送信成功(受付) / 1：送信失敗
     */
    @RequiresPermission(allOf = { "android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE" })
    public int updateSSEConsentState(@NonNull CNMLDeviceSSEConsentState state) {

        int result = 1;

        // UNKNOWN is rejected with 1 before any SNMP settings are built and before a running
        // change is cancelled.
        if (CNMLDeviceSSEConsentState.UNKNOWN.equals(state)) {
            return result;
        }

        CNMLSnmpSettingInfo snmpSettingInfo = CNMLManager.createSnmpSettingInfo();

        if (!CNMLNetwork.isCheckSnmpSetting(snmpSettingInfo)) {
            // SNMP設定チェックエラー
            return result;
        }

        // 既に実行している可能性があるタスクを停止する。
        cancelUpdateSSEConsentState();

        // オペレーターセット
        CNMLUpdateSSEConsentStateOperation operator = new CNMLUpdateSSEConsentStateOperation(
                mMap.get("Address"),
                isAvailableAdditionalUpdateForPrint(),
                getAddressFamily(),
                snmpSettingInfo,
                state
                );
        // Results reach updateSSEConsentStateOperationOperationFinishNotify, which forwards them
        // without touching stored device data or the Future.
        operator.setReceiver(this);

        try {
            // オペレーション開始
            mUpdateSSEConsentStateFuture = CNMLOperationManager.addOperation(
                    "UpdateSSEConsentState", operator);
            if (mUpdateSSEConsentStateFuture != null) {
                result = 0;
            }
        } catch(RejectedExecutionException e) {
            // A rejected submission leaves no Future to cancel on the next call; the exception is
            // logged and 1 is returned.
            mUpdateSSEConsentStateFuture = null;
            CNMLACmnLog.out(e);
        }

        return result;
    }

    @Override
    public void updateSSEConsentStateOperationOperationFinishNotify(
            @NonNull CNMLUpdateSSEConsentStateOperation operation,
            int result) {
        CNMLACmnLog.outObjectInfo(2, this,
                "updateSSEConsentStateOperationOperationFinishNotify",
                "resultCode = " + result);

        // A local copy guards against the listener being set to null between the check and the
        // call; with no listener, the result is only logged.
        final UpdateSSEConsentStateReceiverInterface receiver = mUpdateSSEConsentStateReceiver;
        if (receiver != null) {
            receiver.updateSSEConsentStateFinishNotify(
                    this, result);
        }
    }

    /**
     * <pre>SSE設定変更オペレーションキャンセル.
     *
     */
    private void cancelUpdateSSEConsentState() {
        // Same rule as the other private cancel helpers: only a live task is interrupted, and the
        // Future field is not cleared.
        final Future<?> future = mUpdateSSEConsentStateFuture;
        if ((null != future) && (!future.isCancelled()) && (!future.isDone())) {
            future.cancel(true);
        }
    }

    /**
     * <pre>SSE設定変更結果通知コールバック設定.
     *
     * @param updateSSEConsentStateReceiverInterface SSE設定変更結果を通知するコールバック
     */
    public void setUpdateSSEConsentStateReceiver(
            @Nullable UpdateSSEConsentStateReceiverInterface updateSSEConsentStateReceiverInterface) {
        // Assigned without a lock; the finish callback reads it through a local copy.
        mUpdateSSEConsentStateReceiver = updateSSEConsentStateReceiverInterface;
    }

    /**
     * <pre>SSE設定状態確認．
     *
     * @return 0：送信成功(受付) / 1：送信失敗
     */
    @RequiresPermission(allOf = { "android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE" })
    public int checkSSEConsentState() {

        int result = 1;
        // Settings are rebuilt on every call, so changes to the global SNMP configuration apply to
        // the next check.
        CNMLSnmpSettingInfo snmpSettingInfo = CNMLManager.createSnmpSettingInfo();

        if (!CNMLNetwork.isCheckSnmpSetting(snmpSettingInfo)) {
            // SNMP設定チェックエラー
            return result;
        }

        // 既に実行している可能性があるタスクを停止する。
        cancelCheckSSEConsentState();

        // オペレーターセット
        CNMLCheckSSEConsentStateOperation operator = new CNMLCheckSSEConsentStateOperation(
                mMap.get("Address"),
                isAvailableAdditionalUpdateForPrint(),
                getAddressFamily(),
                snmpSettingInfo
        );
        // The state and result arrive at checkSSEConsentStateOperationOperationFinishNotify and
        // are only forwarded. No SSE state is cached on the device, so each query runs the
        // operation again.
        operator.setReceiver(this);

        try {
            // オペレーション開始
            mCheckSSEConsentStateFuture = CNMLOperationManager.addOperation(
                    "CheckSSEConsentState", operator);
            if (mCheckSSEConsentStateFuture != null) {
                result = 0;
            }
        } catch(RejectedExecutionException e) {
            mCheckSSEConsentStateFuture = null;
            CNMLACmnLog.out(e);
        }

        return result;
    }

    @Override
    public void checkSSEConsentStateOperationOperationFinishNotify(
            @NonNull CNMLCheckSSEConsentStateOperation operation,
            @NonNull CNMLDeviceSSEConsentState state,
            int result) {
        CNMLACmnLog.outObjectInfo(2, this,
                "checkSSEConsentStateOperationOperationFinishNotify",
                "SSEConsentState = " + state + " resultCode = " + result);

        // With no listener set, the reported state is logged and then dropped.
        final CheckSSEConsentStateReceiverInterface receiver = mCheckSSEConsentStateReceiver;
        if (receiver != null) {
            receiver.checkSSEConsentStateFinishNotify(
                    this, state, result);
        }
    }

    /**
     * <pre>SSE設定状態確認オペレーションキャンセル.
     *
     */
    private void cancelCheckSSEConsentState() {
        // Interrupts a previous check that is still running so that its result does not race the
        // new request; the field is not cleared.
        final Future<?> future = mCheckSSEConsentStateFuture;
        if ((null != future) && (!future.isCancelled()) && (!future.isDone())) {
            future.cancel(true);
        }
    }

    /**
     * <pre>SSE設定状態確認結果通知コールバック設定.
     *
     * @param checkSSEConsentStateReceiverInterface SSE設定状態確認結果を通知するコールバック
     */
    public void setCheckSSEConsentStateReceiver(
            @Nullable CheckSSEConsentStateReceiverInterface checkSSEConsentStateReceiverInterface) {
        mCheckSSEConsentStateReceiver = checkSSEConsentStateReceiverInterface;
    }

// endregion

// region ---------- Equals ----------
    @Override
    /**
     * <pre>デバイス比較．
     *
     * CNMLDevice 同士で，保持しているハッシュコードが等しい場合に同値とする．
     *
     * @param obj 比較するオブジェクト
     * @return true：同値/false：非同値
     */
    public boolean equals(@Nullable Object obj) {
        // A null argument gives false before the instanceof test, which would also reject it.
        if (null == obj) {
            return false;
        }
        // Any two CNMLDevice instances, even of different subclasses, are equal when their stored
        // hashes match. For example, two devices with the same MAC but different IP addresses are
        // equal, and so are two devices built with the no-argument constructor, since both hold
        // -1.
        return (obj instanceof CNMLDevice) && (mHash == ((CNMLDevice) obj).mHash);
    }

    @Override
    /**
     * <pre>設定済みハッシュコードの取得．
     *
     * @return デバイス別ハッシュコード
     */
    public int hashCode() {
        // Returns the cached mHash: -1 until initHashCode first runs, and 0 when no address key is
        // non-empty. It agrees with equals because both use the same field.
        return mHash;
    }

    /**
     * <pre>HashCodeの初期化．
     *
     * 以下の優先順で空でない値のHashCodeを採用する．
     * 1. MACアドレス
     * 2. IPアドレス
     * 3. IPv6アドレス
     * 4. Address
     */
    private void initHashCode() {
        // Fieldの変数初期化(初期値は0固定)
        mHash = 0;

        // 各種の属性値で確認する。
        String val = mMap.get("MACAddress");
        // A non-empty MAC always decides the hash.
        if (null != val && 0 < val.length()) {
            mHash = val.hashCode();
        }

        // Each later step runs only while mHash is still 0, so a non-empty value whose
        // String.hashCode happens to be 0 is passed over in favour of the next key.
        if (0 == mHash) {
            val = mMap.get("IPAddress");
            // Example: with MACAddress "" and IPAddress set, the MAC step leaves 0 and the IPv4
            // string's hash is taken; IPv6Address and Address are then not consulted.
            if (null != val && 0 < val.length()) {
                mHash = val.hashCode();
            }
        }

        if (0 == mHash) {
            val = mMap.get("IPv6Address");
            if (null != val && 0 < val.length()) {
                mHash = val.hashCode();
            }
        }

        // Address is the last resort. The address constructors always write it, so a device built
        // from a non-empty address gets a non-zero hash unless that string hashes to 0, even
        // without MAC or IP keys.
        if (0 == mHash) {
            val = mMap.get("Address");
            if (null != val && 0 < val.length()) {
                mHash = val.hashCode();
            }
        }

        return;
    }
// endregion

}
