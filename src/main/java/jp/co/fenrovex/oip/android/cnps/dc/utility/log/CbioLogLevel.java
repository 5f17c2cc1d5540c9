package jp.co.fenrovex.oip.android.cnps.dc.utility.log;

/**
 * ログレベル保持
 *
 */
public class CbioLogLevel {

    /** デバッグ */
    public static final int DEBUG = 0;

    /** 詳細情報 */
    public static final int INFO_DETAIL = 1;

    /** 情報 */
    public static final int INFO = 2;

    /** メソッドコール */
    public static final int METHOD = 3;

    /** 主要メソッドコール */
    public static final int METHOD_MAJOR = 5;

    /** 測定 */
    public static final int MEASURE_TIME = 10;

    /** 結果 */
    public static final int HTTP_RESULT = 11;

    /** エラー */
    public static final int ERROR = 9;

    /** 必須 */
    public static final int MUST = 12;

    /**
     * コンストラクタ
     */
    private CbioLogLevel() {
    }
}
