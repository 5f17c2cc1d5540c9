/*
 * Shared constants and enums for printer calls: region codes, agreement states, IKKYU types and
 * the CED result codes that PrinterSequence compares native results against.
 * PrinterConncectivityErrorCode.getCode turns a 200-series connectivity code into an enum, and
 * ConnectivityError.getCode combines that enum with a CED code into one of four outcomes. The
 * outcome constant also stores both inputs in thread-local fields. Its getters, getSTSSuffix and
 * getServerStatus therefore report only the latest getCode call made on the calling thread.
 */
package jp.co.fenrovex.ij.libeishelper.printer;

public class PrinterConsts {

    public static final String DEVICE_REGION_JPN = "1"; // 国内
    public static final String DEVICE_REGION_USA = "3"; // 北米
    public static final String DEVICE_REGION_EUR = "4"; // 欧州
    public static final String DEVICE_REGION_CHN = "7"; // 中国
    public static final String DEVICE_REGION_CND = "B";
    public static final String DEVICE_REGION_EMB = "C"; // Emerging Market（新興市場）

    // 利用規約同意
    public static final int WEBSERVICEAGREEMENT_NOT_SUPPORT = 0 ;
    public static final int WEBSERVICEAGREEMENT_SUPPORT_UNKNOWN = 1 ;
    public static final int WEBSERVICEAGREEMENT_SUPPORT_AGREE = 2 ;
    public static final int WEBSERVICEAGREEMENT_SUPPORT_DISAGREE = 3 ;

    // IKKYU
    public static final int IKKYU_TYPE_UNKNOWN = 0;
    public static final int IKKYU_TYPE_17A = 1;
    public static final int IKKYU_TYPE_19A = 2;

    // error code
    public static final int CED_INITIAL_VALUE = -1;            ///< ! エラー初期値
    public static final int CED_NO_ERROR = 0;                  ///< ! エラーなし
    public static final int CED_DEVICE_NOT_FOUND_ERROR = 1;    ///< ! デバイスが見つからない
    public static final int CED_INTERNAL_ERROR = 2;            ///< ! 内部エラー
    public static final int CED_INVALID_PARAMETER_ERROR = 3;   ///< ! 不正なパラメータ
    public static final int CED_TOO_MATCH_SESSIONS_ERROR = 4;  ///< ! セッション数過多
    public static final int CED_COMMUNICATION_ERROR = 5;       ///< ! 通信異常
    public static final int CED_NOT_SUPPORT_IKKYU_ERROR = 6;   ///< ! IKKYU非対応
    public static final int CED_OTHER_ERROR = 7;               ///< ! その他のエラー
    public static final int CED_PRINTER_BUSY_ERROR = 8;        ///< ! プリンタービジー
    public static final int CED_NOT_CONNECT_INTERNET_ERROR = 9;///< ! インターネットに接続されていない
    public static final int CED_BACKEND_TIMEOUT_ERROR = 10;    ///< ! バックエンドのタイムアウト
    public static final int CED_OFF_POWER_ERROR = 11;          ///< ! 電源OFF

    /**
     * Status of the printer's internet connectivity test, decoded from the second element of the
     * native result array.
     */
    public enum PrinterConncectivityErrorCode {
        NONE,
        CONFIRMING,
        PC_SUCCESS,
        SERVER_ERR,
        NOT_CONNECT_INTERNET,
        CONNECT_TIMEOUT,
        OTHER_CONNECT_ERR,
        UNKNOWN;

        // Native側からのCode（200番台）を内部のindexに変換
        public static PrinterConncectivityErrorCode getCode(int code) {
            // Falls back to NONE, so 200 and any code outside 200 to 206 map alike. For example,
            // 204 gives NOT_CONNECT_INTERNET and 207 gives NONE. UNKNOWN is never returned here;
            // it appears only as the thread-local default in ConnectivityError.
            PrinterConncectivityErrorCode ret = NONE;
            switch (code) {
                case 200:
                    ret = NONE;
                    break;
                case 201:
                    ret = CONFIRMING;
                    break;
                case 202:
                    ret = PC_SUCCESS;
                    break;
                case 203:
                    ret = SERVER_ERR;
                    break;
                case 204:
                    ret = NOT_CONNECT_INTERNET;
                    break;
                case 205:
                    ret = CONNECT_TIMEOUT;
                    break;
                case 206:
                    ret = OTHER_CONNECT_ERR;
                    break;
            }
            return ret;
        }
    }

    /**
     * Outcome of a connectivity check. Each constant is a single shared instance, so the per-call
     * details live in the thread-local fields below rather than in the constant itself.
     */
    public enum ConnectivityError {
        CF_SUCCESS,             // 成功
        RETRY,                  // アプリ内部でリトライ
        PRINTER_ERROR,          // CEDエラー
        PRINTER_INTERNET_ERROR; // インターネット接続回線エラー

        /**
         * Kept per thread, so concurrent checks each read their own details. -1 equals
         * CED_INITIAL_VALUE until getCode sets the field on this thread.
         */
        final ThreadLocal<Integer> errorCode = new ThreadLocal<Integer>() { // CEDエラーコード
            @Override protected Integer initialValue() { return -1; }
        };
        /**
         * Starts as UNKNOWN on every thread. Reading it before getCode makes getSTSSuffix return
         * an empty string and getServerStatus return -1.
         */
        final ThreadLocal<PrinterConncectivityErrorCode> connectivityError = new ThreadLocal<PrinterConncectivityErrorCode>() { // インターネット接続状態
            @Override protected PrinterConncectivityErrorCode initialValue() { return PrinterConncectivityErrorCode.UNKNOWN; }
        };

        /**
         * インターネット接続のチェック
         * @param errorCode エラー・コード
         * @param pcError インターネット接続のエラー・コード
         * @return object
         */
        public static ConnectivityError getCode(PrinterConncectivityErrorCode pcError, int errorCode) {
            ConnectivityError ret = null;
            // A non-zero CED code takes priority over the connectivity status: errorCode 5 with
            // PC_SUCCESS still yields PRINTER_ERROR. When errorCode is 0, pcError must be
            // non-null, since a switch on a null enum throws NullPointerException.
            if (errorCode == CED_NO_ERROR) {
                switch (pcError) {
                    // インターネット接続OK
                    case PC_SUCCESS:
                        ret = ConnectivityError.CF_SUCCESS;
                        break;
                    // インターネット接続確認保留中のためリトライ
                    case CONFIRMING:
                        ret = RETRY;
                        break;
                    // ステータス未取得のためリトライ
                    case NONE:
                        ret = RETRY;
                        break;
                    // インターネット接続エラー
                    default:
                        ret = PRINTER_INTERNET_ERROR;
                        break;
                }
            } else {
                // CEDのエラー
                ret = PRINTER_ERROR;
            }
            // The returned constant carries both inputs for the calling thread so that
            // getConnectivityError and getErrorCode can report the details.
            ret.connectivityError.set(pcError);
            // Overwrites values left by an earlier call on this thread, so a constant kept from
            // that earlier call now reports these newer values.
            ret.errorCode.set(errorCode);
            return ret;
        }

        /**
         * connectivityErrorを取得
         * @return connectivityError
         */
        public PrinterConncectivityErrorCode getConnectivityError(){
            return connectivityError.get();
        }

        /**
         * errorCodeを取得
         * @return errorCode
         */
        public int getErrorCode(){
            // Unboxes the thread-local Integer, which is never null because initialValue supplies
            // -1.
            return errorCode.get();
        }

        /**
         * ステータスファイルの設定文字列を取得
         * @return サーバーステータスファイルの設定文字列
         */
        public String getSTSSuffix(){
            // Stays empty for NONE, CONFIRMING, PC_SUCCESS and UNKNOWN; only the four failure
            // states get a suffix.
            String ret = "";

            switch(connectivityError.get()){
                case SERVER_ERR:
                    ret = "CT_SERVER_ERR";
                    break;
                case NOT_CONNECT_INTERNET:
                    ret = "CT_NOT_INTERNET";
                    break;
                case CONNECT_TIMEOUT:
                    ret = "CT_TIMEOUT";
                    break;
                case OTHER_CONNECT_ERR:
                    ret = "CT_OTHER_ERR";
                    break;
            }

            return ret;
        }

        /**
         * インターネット接続診断の状態を取得
         * @return ディバイス状態
         */
        public int getServerStatus(){
            // Stays -1 for every state except the three below, so SERVER_ERR and CONNECT_TIMEOUT
            // also give -1.
            int ret = -1;

            switch(connectivityError.get()){
                case PC_SUCCESS:
                    // インターネット接続OK
                    ret = 0;
                    break;
                case OTHER_CONNECT_ERR:
                case NOT_CONNECT_INTERNET:
                    // インターネット未接続
                    ret = 9;
                    break;
            }

            return ret;
        }
    }
}
