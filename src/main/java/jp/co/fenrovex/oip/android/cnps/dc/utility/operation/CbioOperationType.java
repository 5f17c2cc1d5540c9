package jp.co.fenrovex.oip.android.cnps.dc.utility.operation;

/**
 * 処理種別クラス
 */
public class CbioOperationType {

    /** GET .*/
    public static final String GET = "Get";

    /** POST .*/
    public static final String POST = "Post";

    /** DELETE .*/
    public static final String DELETE = "Delete";

    /**
     * コンストラクタ
     */
    private CbioOperationType() {
    }
}
