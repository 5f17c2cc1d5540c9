/*
 * Implements the setup executor operations over SNMP by calling native methods that do the printer
 * exchange. Each native call returns an int, 0 on success and otherwise thrown as a SetupException
 * with that code, while data comes back through private callbacks that fill the mPrinterAP,
 * mApInfoList and support-flag fields. Each operation therefore resets or allocates its field
 * before the native call and reads it afterwards; these fields are shared by every call on an
 * instance, so overlapping calls would mix results. Auth values are translated between the
 * protocol's numbering and the application's bit-mask values.
 */
package jp.co.fenrovex.bsd.ad.sdk.extension.command.setup;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.util.ArrayList;

/**
 * SNMPネットワークセットアップコマンド
 */
class SetupExecutorSnmp extends SetupExecutor {

    /** セットアップコマンドバージョン */
    static final int SUPPORT_VERSION = 0x0300;

    /** AP設定情報格納領域 */
    private ArrayList<ApInfo> mApInfoList = null;

    /** プリンター側AP設定 */
    private PrinterApInfo mPrinterAP = null;

    /**
     * Auth (その他・不明)
     */
    @VisibleForTesting
    public static final int AUTH_OTHER = 1;

    /**
     * Auth (不明)
     */
    @VisibleForTesting
    public static final int AUTH_UNKNOWN = 2;

    /**
     * Auth (認証無し)
     */
    @VisibleForTesting
    public static final int AUTH_NONE = 3;

    /**
     * Auth (WPA: enterprise)
     */
    @VisibleForTesting
    public static final int AUTH_WPA_EAP = 6;

    /**
     * Auth (WPA: personal)
     */
    @VisibleForTesting
    public static final int AUTH_WPA_PSK = 7;

    /**
     * Auth (WPA2: enterprise)
     */
    @VisibleForTesting
    public static final int AUTH_WPA2_EAP = 8;

    /**
     * Auth (WPA2: personal)
     */
    @VisibleForTesting
    public static final int AUTH_WPA2_PSK = 9;

    /**
     * Auth (WPA+WPA2: mixed enterprise)
     */
    @VisibleForTesting
    public static final int AUTH_WPA_WPA2_MIX_EAP = 10;

    /**
     * Auth (WPA+WPA2: mixed personal)
     */
    @VisibleForTesting
    public static final int AUTH_WPA_WPA2_MIX_PSK = 11;

    /**
     * Auth (WEP: auto - authentication)
     */
    @VisibleForTesting
    public static final int AUTH_WEP_AUTO = 12;

    /**
     * Auth (WPA3 : EAP)
     */
    @VisibleForTesting
    public static final int AUTH_WPA3_EAP = 13;

    /**
     * Auth (WPA3 : EAP-192bit)
     */
    @VisibleForTesting
    public static final int AUTH_WPA3_192_EAP = 14;

    /**
     * Auth (WPA3 : SAE)
     */
    @VisibleForTesting
    public static final int AUTH_WPA3_SAE = 15;

    /**
     * Auth (WPA2,WPA3 mixed mode:EAP)
     */
    @VisibleForTesting
    public static final int AUTH_WPA2_WPA3_MIX_EAP = 16;

    /**
     * Auth (WPA2,WPA3 mixed mode:PSK)
     */
    @VisibleForTesting
    public static final int AUTH_WPA2_WPA3_MIX_PSK = 17;

    /**
     * Auth (Individual: open)
     */
    @VisibleForTesting
    public static final int AUTH_OPEN = 4;

    /**
     * Auth (Individual: shared)
     */
    @VisibleForTesting
    public static final int AUTH_SHARED = 5;

    /** AP検索中のケーブルレスセットアップ対応情報(ネイティブから設定される) */
    private int mApSearchDuringClsSupportInfo = 0;

    /** 予約Infra情報設定サービス対応情報 */
    private boolean mIsReservedInfraSupported = false;

    /**
     * コンストラクタ.
     * @param version セットアップコマンドバージョン
     */
    public SetupExecutorSnmp(int version) {
        super(version);
    }

    /**
     * プリンターAP情報取得(ネイティブI/F)
     * @return 処理結果 0:成功
     * @see #fetchPrinterApInfo()
     * @see #setPrinterAP(String, String, int)
     */
    private native int jniFetchPrinterApInfo();

    /**
     * 予約Infra情報設定サービス対応チェック(ネイティブI/F)
     * @return 処理結果 0:成功
     * @see #fetchReservedInfraSupportInfo()
     * @see #setIsReservedInfraSupported(boolean)
     */
    private native int jniFetchReservedInfraSupportInfo();
    
    /**
     * SNMPプロトコルクエリキャンセル(ネイティブI/F)
     * @param connectionError 接続エラーの場合は true
     * @return 処理結果 0:成功
     * @see #cancel(boolean)
     */
    private native int jniCancel(boolean connectionError);
    /**
     * シリアルID取得
     * @return 取得できたシリアルIDを格納した配列、取得できない場合はnull
     */
    private native byte[] jniFetchSerialId();

    /**
     * Direct SetUp(ネイティブI/F)
     * @return 処理結果 0:成功
     * @see #executeDirectSetup(boolean)
     */
    private native int jniExecuteDirectSetup();
    
    /**
     * AP情報取得(ネイティブI/F)
     * @return 処理結果 0:成功
     * @see #fetchApInfoList()
     */
    private native int jniFetchApInfoList();
    
    /**
     * AP情報設定 (ネイティブI/F)
     * @param ssid SSID
     * @param password 暗号鍵
     * @param channel 周波数チャンネル
     * @param auth 暗号認証方式
     * @param enc 暗号化方式
     * @return 処理結果 0:成功
     * @see #sendApInfo(ApInfo)
     */
    private native int jniSendApInfo(String ssid, String password, int channel, int auth, int enc);

    /**
     * ダイレクトプリント用AP情報設定(ネイティブI/F)
     * @param ssid SSID
     * @param password 暗号鍵
     * @param encrypted 暗号化の有無
     * @return 処理結果 0:成功
     * @see #sendPrinterApInfo(PrinterApInfo)
     */
    private native int jniSendPrinterApInfo(String ssid, String password, boolean encrypted);

    /**
     * 予約Infra情報(SSID)設定 (ネイティブI/F)
     * @param ssid SSID
     * @param hidden ステルスの有効/無効
     * @param auth 暗号認証方式
     * @return 処理結果 0:成功
     * @see #sendReservedInfraSsidInfo(boolean, ApInfo)
     */
    private native int jniSendReservedInfraSsidInfo(String ssid, boolean hidden, int auth);

    /**
     * ケーブルレスセットアップ用 AP情報設定 (ネイティブI/F)
     * @param password 暗号鍵(WPA/WPA2/WPA2-WPA3混在)、対象外の場合はnull
     * @param saePassword 暗号鍵(WPA3-SAE)、対象外の場合はnull
     * @return 処理結果 0:成功
     * @see #startCablelessSetupWithReservedInfo(ApInfo)
     */
    private native int jniStartCablelessSetupWithReservedInfo(String password, String saePassword);

    /**
     * AP検索中のケーブルレスセットアップ対応情報設定(ネイティブからのコールバック用)
     */
    private void setApSearchDuringClsSupportInfo(int info) {
        mApSearchDuringClsSupportInfo = info;
    }

    /**
     * 予約Infra設定サービス対応情報設定(ネイティブからのコールバック用)
     * @see #jniFetchReservedInfraSupportInfo()
     * @see #fetchReservedInfraSupportInfo()
     */
    private void setIsReservedInfraSupported(boolean info) {
        // Read by fetchReservedInfraSupportInfo after its native query returns 0; nothing resets
        // it before that query.
        mIsReservedInfraSupported = info;
    }

    /**
     * AP情報取得コールバック メソッド(ネイティブからのコールバック用)
     */
    @SuppressWarnings("unused")
    private void addApInfo(String ssid, int channel, int auth, int enc, int level) {
        // Builds one entry per access point reported by native code; the password starts empty and
        // auth is converted, e.g. protocol 9 (WPA2 personal) becomes 320.
        ApInfo info = new ApInfo();
        int appAuth = toAppAuth(auth);

        info.ssid = ssid;
        info.password = "";
        info.channel = channel;
        info.auth = appAuth;
        info.encryption = enc;
        info.signalLevel = level;

        // mApInfoList must already be allocated, which fetchApInfoList does just before starting
        // the native query.
        mApInfoList.add(info);
    }

    /**
     * プリンターAP情報取得コールバック メソッド(ネイティブからのコールバック用)
     */
    @SuppressWarnings("unused")
    private void setPrinterAP(String ssid, String password, int auth) {
        // Replaces any earlier record; model, location and serial are set empty, and encrypted
        // follows the converted auth, e.g. protocol 9 gives 320 and so true.
        mPrinterAP = new PrinterApInfo();
        mPrinterAP.setValues("", "", ssid, "", toAppAuth(auth), password);
    }

    /**
     * 暗号認証方式変換
     * @param auth プロトコルの暗号認証方式
     * @return アプリケーションの暗号認証方式
     */
    public static int toAppAuth(int auth) {
        // Maps protocol auth codes to application bit-mask values; AUTH_UNKNOWN (2) and any
        // unlisted code fall to the default and become 1, while AUTH_OTHER becomes 0.
        switch (auth) {
            case AUTH_OTHER:
                return 0;
            case AUTH_NONE:
                return 2;
            case AUTH_OPEN:
                return 4;
            case AUTH_SHARED:
                return 8;
            case AUTH_WPA_EAP:
                return 160;
            case AUTH_WPA_PSK:
                return 288;
            case AUTH_WPA2_EAP:
                return 192;
            case AUTH_WPA2_PSK:
                return 320;
            case AUTH_WPA_WPA2_MIX_EAP:
                return 736;
            case AUTH_WPA_WPA2_MIX_PSK:
                return 864;
            case AUTH_WEP_AUTO:
                return 16;
            case AUTH_WPA3_EAP:
                return 1152;
            case AUTH_WPA3_192_EAP:
                return 3200;
            case AUTH_WPA3_SAE:
                return 5120;
            case AUTH_WPA2_WPA3_MIX_EAP:
                return 1728;
            case AUTH_WPA2_WPA3_MIX_PSK:
                return 1856;
            default:
                return 1;
        }
    }

    /**
     * 暗号認証方式変換
     * @param auth アプリケーションの暗号認証方式
     * @return プロトコルの暗号認証方式
     * @see #sendApInfo(ApInfo)
     */
    @VisibleForTesting
    public static int toProtocolAuth(int auth) {
        // Reverse of toAppAuth for the listed values; application 1 maps back to AUTH_UNKNOWN, and
        // 0 or any unlisted value becomes AUTH_OTHER. So protocol 2 survives a round trip (2 to 1
        // to 2), and protocol 1 does too (1 to 0 to 1).
        switch (auth) {
            case 1:
                return AUTH_UNKNOWN;
            case 2:
                return AUTH_NONE;
            case 4:
                return AUTH_OPEN;
            case 8:
                return AUTH_SHARED;
            case 16:
                return AUTH_WEP_AUTO;
            case 160:
                return AUTH_WPA_EAP;
            case 192:
                return AUTH_WPA2_EAP;
            case 288:
                return AUTH_WPA_PSK;
            case 320:
                return AUTH_WPA2_PSK;
            case 736:
                return AUTH_WPA_WPA2_MIX_EAP;
            case 864:
                return AUTH_WPA_WPA2_MIX_PSK;
            case 1152:
                return AUTH_WPA3_EAP;
            case 1728:
                return AUTH_WPA2_WPA3_MIX_EAP;
            case 1856:
                return AUTH_WPA2_WPA3_MIX_PSK;
            case 3200:
                return AUTH_WPA3_192_EAP;
            case 5120:
                return AUTH_WPA3_SAE;
            default:
                return AUTH_OTHER;
        }
    }

    @Override
    public void cancel(boolean connectionError) throws SetupException {
        // A non-zero result becomes the exception's code; values outside -4 to 2 are stored as -1.
        int result = jniCancel(connectionError);

        if (result != 0) {
            throw new SetupException(result);
        }
    }

    @Override
    @Nullable
    public byte[] fetchSerialId() {
        // Passes the native result straight through, which may be null.
        return jniFetchSerialId();
    }

    /**
     * sessionEstablished is not consulted; the native call performs the whole exchange.
     */
    @Override
    public PrinterApInfo executeDirectSetup(boolean sessionEstablished) throws SetupException {
        int result;

        // Cleared first so a record left by an earlier call cannot be returned as this call's
        // result.
        mPrinterAP = null;
        // プリンターから返却されるDirect SetUp情報をネイティブコード(JNI)経由で取得する
        result = jniExecuteDirectSetup();

        // 取得したDirect SetUp情報セットを呼出し元へ返す
        if((result == 0) && (mPrinterAP != null)) {
            // Success needs both a zero result and a record from the setPrinterAP callback.
            return mPrinterAP;
        }
        // A zero result without a callback record also reaches here and throws with code 0.
        throw new SetupException(result);
    }

    @Override
    public ApInfo[] fetchApInfoList() throws SetupException {
        int result;
        // プリンターから返却されるAP設定情報セットをネイティブコード(JNI)経由で取得する

        // AP設定情報セットの格納場所準備
        mApInfoList = new ArrayList<>();
        // The list is allocated fresh just above, so each fetch returns only entries reported
        // during this native call.
        result = jniFetchApInfoList();

        // 取得したAP設定情報セットを呼出し元へ返す
        if (result != 0) {
            // Entries collected before the failure are discarded rather than returned.
            mApInfoList.clear();
            throw new SetupException(result);
        }

        // An empty scan returns a zero-length array, not null.
        return mApInfoList.toArray(new ApInfo[mApInfoList.size()]);
    }

    @Override
    public boolean fetchReservedInfraSupportInfo() throws SetupException {
        // プリンターから返却される情報をネイティブコード（JNI）経由で取得する
        int result = jniFetchReservedInfraSupportInfo();
        // The flag is not reset before the native call, so a success without the callback returns
        // the value from an earlier call, or false.
        if (result != 0) {
            throw new SetupException(result);
        }
        // 予約Infra設定サービス対応情報を返す
        return mIsReservedInfraSupported;
    }

    @Override
    public PrinterApInfo fetchPrinterApInfo() throws SetupException {
        int result;
        // プリンターから返却される情報をネイティブコード(JNI)経由で取得する

        mPrinterAP = null;
        // Unlike executeDirectSetup, a zero result here returns mPrinterAP even if the callback
        // never set it, giving null.
        result = jniFetchPrinterApInfo();

        //返却値確認
        if (result != 0) {
            throw new SetupException(result);
        }
        // 取得したプリンター AP情報セットを呼出し元へ返す
        return mPrinterAP;
    }

    /**
     * Sends only the key material for the reserved network; the SSID is not passed in this call.
     */
    @Override
    public void startCablelessSetupWithReservedInfo(ApInfo info) throws SetupException {
        // プロトコル側の認証暗号化指定へ変換
        int auth = toProtocolAuth(info.auth);

        // 認証情報をセット
        String password = null;
        String saePassword = null;
        // Only personal-mode keys are forwarded: WPA, WPA2, their mix and the WPA2/WPA3 mix go in
        // password, WPA3-SAE goes in saePassword, and every other auth sends both as null. E.g.
        // application auth 5120 maps to AUTH_WPA3_SAE and fills saePassword only.
        switch (auth) {
            case AUTH_WPA_PSK:      // WPA-Personal
            case AUTH_WPA2_PSK:     // WPA2-Personal
            case AUTH_WPA_WPA2_MIX_PSK: // WPA/WPA2-Personal
                password = info.password;
                break;
            case AUTH_WPA3_SAE:     // WPA3-Personal
                saePassword = info.password;
                break;
            case AUTH_WPA2_WPA3_MIX_PSK:// WPA2/WPA3-Personal
                password = info.password;
                break;
            default:
                break;
        }

        // AP情報をプリンターに送信
        int result = jniStartCablelessSetupWithReservedInfo(password, saePassword);
        if (result != 0) {
            throw new SetupException(result);
        }
    }

    /**
     * Sends SSID, key, channel and encryption unchanged but auth converted to the protocol code,
     * e.g. 320 becomes AUTH_WPA2_PSK (9); an unlisted auth is sent as AUTH_OTHER.
     */
    @Override
    public void sendApInfo(ApInfo info) throws SetupException {
        // プロトコル側の認証暗号化指定へ変換
        int auth = toProtocolAuth(info.auth);

        // AP情報をプリンターに送信
        int result = jniSendApInfo(info.ssid, info.password, info.channel, auth, info.encryption);

        if(result != 0) {
            throw new SetupException(result);
        }
    }

    @Override
    public void sendPrinterApInfo(PrinterApInfo info) throws SetupException {
        // A null record is treated as ending setup and calls cancel(false), so the native cancel
        // runs with connectionError false.
        if (info != null) {
            // プリンターAP情報をプリンターに送信
            int result = jniSendPrinterApInfo(info.ssid, info.password, info.encrypted);
            if(result != 0){
                // NG
                throw new SetupException(result);
            }
        } else {
            // プリンターAP情報がない場合はキャンセル
            cancel(false);
        }
    }

    @Override
    public void sendReservedInfraSsidInfo(boolean hidden, ApInfo info) throws SetupException {
        // プロトコル側の認証暗号化指定へ変換
        int auth = toProtocolAuth(info.auth);
        // Only SSID, hidden flag and protocol auth are sent; the password in info is not part of
        // this request.
        int result = jniSendReservedInfraSsidInfo(info.ssid, hidden, auth);
        if (result != 0) {
            throw new SetupException(result);
        }
    }
}
