package jp.co.fenrovex.bsd.ad.sdk.core.clss;

/**
 * CLSSライブラリ関連のエラー受け渡し用 CLSS_Exception.
 */
public class CLSS_Exception extends Exception {

    /** エラーコード. */
    public final int rtn;

    public CLSS_Exception() {
        super();
        rtn = -1;
    }

    public CLSS_Exception(String msg) {
        super(msg);
        rtn = -1;
    }

    public CLSS_Exception(String msg, int rtn) {
        super(msg);
        this.rtn = rtn;
    }
}
